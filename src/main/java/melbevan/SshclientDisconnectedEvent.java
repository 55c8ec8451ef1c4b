package melbevan;

import java.util.EventObject;

/**
 * Payload of the disconnected event of Sshclient; fields start null, zero or false.
 */
public class SshclientDisconnectedEvent extends EventObject {
	
	public int statusCode = 0;
	public String description = null;

	SshclientDisconnectedEvent(Object source) {
		super(source);
	}
	
}
