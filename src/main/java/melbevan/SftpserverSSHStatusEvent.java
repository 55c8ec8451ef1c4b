package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHStatus event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverSSHStatusEvent extends EventObject {
	
	public String connectionId = null;
	public String message = null;

	SftpserverSSHStatusEvent(Object source) {
		super(source);
	}
	
}
