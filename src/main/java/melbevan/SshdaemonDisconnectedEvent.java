package melbevan;

import java.util.EventObject;

/**
 * Payload of the disconnected event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonDisconnectedEvent extends EventObject {
	
	public String connectionId = null;
	public int statusCode = 0;
	public String description = null;

	SshdaemonDisconnectedEvent(Object source) {
		super(source);
	}
	
}
