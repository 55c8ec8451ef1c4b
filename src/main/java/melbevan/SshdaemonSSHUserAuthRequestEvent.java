package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHUserAuthRequest event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHUserAuthRequestEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String service = null;
	public String authMethod = null;
	public String authParam = null;
	public boolean accept = false;
	public boolean partialSuccess = false;
	public String availableMethods = null;
	public String keyAlgorithm = null;

	SshdaemonSSHUserAuthRequestEvent(Object source) {
		super(source);
	}
	
}
