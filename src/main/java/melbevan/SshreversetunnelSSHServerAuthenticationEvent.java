package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHServerAuthentication event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHServerAuthenticationEvent extends EventObject {
	
	public byte[] hostKey = null;
	public String fingerprint = null;
	public String keyAlgorithm = null;
	public String certSubject = null;
	public String certIssuer = null;
	public String status = null;
	public boolean accept = false;

	SshreversetunnelSSHServerAuthenticationEvent(Object source) {
		super(source);
	}
	
}
