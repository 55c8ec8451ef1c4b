package melbevan;

import java.util.EventObject;

/**
 * Payload of the disconnected event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverDisconnectedEvent extends EventObject {
	
	public String connectionId = null;
	public int statusCode = 0;
	public String description = null;

	SftpserverDisconnectedEvent(Object source) {
		super(source);
	}
	
}
