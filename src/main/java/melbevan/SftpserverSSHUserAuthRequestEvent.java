package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHUserAuthRequest event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverSSHUserAuthRequestEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String service = null;
	public String authMethod = null;
	public String authParam = null;
	public boolean accept = false;
	public boolean partialSuccess = false;
	public String availableMethods = null;
	public String homeDir = null;
	public String keyAlgorithm = null;

	SftpserverSSHUserAuthRequestEvent(Object source) {
		super(source);
	}
	
}
