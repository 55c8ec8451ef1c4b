package melbevan;

import java.util.EventObject;

/**
 * Payload of the connectionStatus event of Sshclient; fields start null, zero or false.
 */
public class SshclientConnectionStatusEvent extends EventObject {
	
	public String connectionEvent = null;
	public int statusCode = 0;
	public String description = null;

	SshclientConnectionStatusEvent(Object source) {
		super(source);
	}
	
}
