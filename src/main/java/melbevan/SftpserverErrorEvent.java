package melbevan;

import java.util.EventObject;

/**
 * Payload of the error event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverErrorEvent extends EventObject {
	
	public String connectionId = null;
	public int errorCode = 0;
	public String description = null;

	SftpserverErrorEvent(Object source) {
		super(source);
	}
	
}
