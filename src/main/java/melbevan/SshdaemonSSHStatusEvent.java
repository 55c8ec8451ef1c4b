package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHStatus event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHStatusEvent extends EventObject {
	
	public String connectionId = null;
	public String message = null;

	SshdaemonSSHStatusEvent(Object source) {
		super(source);
	}
	
}
