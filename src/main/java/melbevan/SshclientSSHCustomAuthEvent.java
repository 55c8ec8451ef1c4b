package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHCustomAuth event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHCustomAuthEvent extends EventObject {
	
	public String packet = null;

	SshclientSSHCustomAuthEvent(Object source) {
		super(source);
	}
	
}
