package telbeno;

import java.util.EventObject;

/**
 * Only telbeno code constructs this. The certificate fields start null.
 */
public class SnmptcptrapmgrSSLClientAuthenticationEvent extends EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  /**
   * Starts false, and it stays false unless a listener sets it.
   */
  public boolean accept = false;

  SnmptcptrapmgrSSLClientAuthenticationEvent(Object source) {
    super(source);
  }

}
