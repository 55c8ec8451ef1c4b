package melbevan;

import java.util.EventObject;

/**
 * Payload of the fileWrite event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverFileWriteEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String handle = null;
	public long fileOffset = 0;
	public int statusCode = 0;

	SftpserverFileWriteEvent(Object source) {
		super(source);
	}
	
}
