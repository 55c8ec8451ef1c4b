package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHStatus event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHStatusEvent extends EventObject {
	
	public String message = null;

	SshclientSSHStatusEvent(Object source) {
		super(source);
	}
	
}
