package melbevan;

import java.util.EventObject;

/**
 * Payload of the fileRead event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverFileReadEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String handle = null;
	public long fileOffset = 0;
	public int length = 0;
	public int statusCode = 0;

	SftpserverFileReadEvent(Object source) {
		super(source);
	}
	
}
