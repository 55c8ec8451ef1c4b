package melbevan;

import java.util.EventObject;

/**
 * Payload of the fileClose event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverFileCloseEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String path = null;
	public String handle = null;
	public int statusCode = 0;

	SftpserverFileCloseEvent(Object source) {
		super(source);
	}
	
}
