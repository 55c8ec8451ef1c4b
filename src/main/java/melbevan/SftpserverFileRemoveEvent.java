package melbevan;

import java.util.EventObject;

/**
 * Payload of the fileRemove event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverFileRemoveEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String path = null;
	public int statusCode = 0;

	SftpserverFileRemoveEvent(Object source) {
		super(source);
	}
	
}
