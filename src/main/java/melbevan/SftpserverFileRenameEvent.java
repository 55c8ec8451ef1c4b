package melbevan;

import java.util.EventObject;

/**
 * Payload of the fileRename event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverFileRenameEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String path = null;
	public String newPath = null;
	public int flags = 0;
	public int statusCode = 0;

	SftpserverFileRenameEvent(Object source) {
		super(source);
	}
	
}
