package melbevan;

import java.util.EventObject;

/**
 * Payload of the connected event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonConnectedEvent extends EventObject {
	
	public String connectionId = null;
	public int statusCode = 0;
	public String description = null;

	SshdaemonConnectedEvent(Object source) {
		super(source);
	}
	
}
