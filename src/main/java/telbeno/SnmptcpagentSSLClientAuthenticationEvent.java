/*
 * Carries the client's address and port, the encoded certificate with its subject and issuer, a
 * status string and an accept flag that starts false.
 */
package telbeno;

public class SnmptcpagentSSLClientAuthenticationEvent extends java.util.EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  SnmptcpagentSSLClientAuthenticationEvent(Object source) {
    super(source);
  }

}
