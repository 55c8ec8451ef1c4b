package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHServiceRequest event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHServiceRequestEvent extends EventObject {
	
	public String connectionId = null;
	public String service = null;
	public boolean accept = false;

	SshdaemonSSHServiceRequestEvent(Object source) {
		super(source);
	}
	
}
