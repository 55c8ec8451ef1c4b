package melbevan;

import java.util.EventObject;

/**
 * Payload of the connectionRequest event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonConnectionRequestEvent extends EventObject {
	
	public String address = null;
	public int port = 0;
	public boolean accept = false;

	SshdaemonConnectionRequestEvent(Object source) {
		super(source);
	}
	
}
