package melbevan;

import java.util.EventObject;

/**
 * Payload of the error event of Sshclient; fields start null, zero or false.
 */
public class SshclientErrorEvent extends EventObject {
	
	public int errorCode = 0;
	public String description = null;

	SshclientErrorEvent(Object source) {
		super(source);
	}
	
}
