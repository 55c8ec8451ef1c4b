package melbevan;

import java.util.EventObject;

/**
 * Payload of the dirList event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverDirListEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String path = null;
	public int statusCode = 0;

	SftpserverDirListEvent(Object source) {
		super(source);
	}
	
}
