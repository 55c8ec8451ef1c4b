package melbevan;

import java.util.EventObject;

/**
 * Payload of the connected event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverConnectedEvent extends EventObject {
	
	public String connectionId = null;
	public int statusCode = 0;
	public String description = null;

	SftpserverConnectedEvent(Object source) {
		super(source);
	}
	
}
