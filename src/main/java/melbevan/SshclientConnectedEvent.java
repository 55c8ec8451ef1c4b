package melbevan;

import java.util.EventObject;

/**
 * Payload of the connected event of Sshclient; fields start null, zero or false.
 */
public class SshclientConnectedEvent extends EventObject {
	
	public int statusCode = 0;
	public String description = null;

	SshclientConnectedEvent(Object source) {
		super(source);
	}
	
}
