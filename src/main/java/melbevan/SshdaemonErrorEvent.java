package melbevan;

import java.util.EventObject;

/**
 * Payload of the error event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonErrorEvent extends EventObject {
	
	public String connectionId = null;
	public int errorCode = 0;
	public String description = null;

	SshdaemonErrorEvent(Object source) {
		super(source);
	}
	
}
