package melbevan;

import java.util.EventObject;

/**
 * Payload of the connectionRequest event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverConnectionRequestEvent extends EventObject {
	
	public String address = null;
	public int port = 0;
	public boolean accept = false;

	SftpserverConnectionRequestEvent(Object source) {
		super(source);
	}
	
}
