package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLClientAuthentication event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonSSLClientAuthenticationEvent extends EventObject {

  public String connectionId = null;
  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  public IpdaemonSSLClientAuthenticationEvent(Object source) {
    super(source);
  }

}
