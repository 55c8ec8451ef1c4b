package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHServerAuthentication event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHServerAuthenticationEvent extends EventObject {
	
	public byte[] hostKey = null;
	public String fingerprint = null;
	public String keyAlgorithm = null;
	public String certSubject = null;
	public String certIssuer = null;
	public String status = null;
	public boolean accept = false;

	SshclientSSHServerAuthenticationEvent(Object source) {
		super(source);
	}
	
}
