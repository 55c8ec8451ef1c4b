package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHKeyboardInteractive event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHKeyboardInteractiveEvent extends EventObject {
	
	public String name = null;
	public String instructions = null;
	public String prompt = null;
	public String response = null;
	public boolean echoResponse = false;

	SshclientSSHKeyboardInteractiveEvent(Object source) {
		super(source);
	}
	
}
