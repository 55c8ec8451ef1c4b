/*
 * Server authentication event carrying host key bytes, fingerprint, key algorithm, certificate
 * subject and issuer, status text and an accept flag; every field is public and starts null or
 * false.
 */
package melbevan;

import java.util.EventObject;

public class PsclientSSHServerAuthenticationEvent extends EventObject {
	
	public byte[] hostKey = null;
	public String fingerprint = null;
	public String keyAlgorithm = null;
	public String certSubject = null;
	public String certIssuer = null;
	public String status = null;
	public boolean accept = false;

	PsclientSSHServerAuthenticationEvent(Object source) {
		super(source);
	}
	
}
