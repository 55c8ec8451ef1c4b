package melbevan;

import java.util.EventObject;

/**
 * Payload of the dirRemove event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverDirRemoveEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String path = null;
	public int statusCode = 0;

	SftpserverDirRemoveEvent(Object source) {
		super(source);
	}
	
}
