package melbevan;

import java.util.EventObject;

/**
 * Payload of the resolvePath event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverResolvePathEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String originalPath = null;
	public int controlFlags = 0;
	public String realPath = null;
	public int statusCode = 0;

	SftpserverResolvePathEvent(Object source) {
		super(source);
	}
	
}
