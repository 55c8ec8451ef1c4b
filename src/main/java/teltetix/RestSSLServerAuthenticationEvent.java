package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLServerAuthentication event; null, zero or false until Rest fills them.
 */
public class RestSSLServerAuthenticationEvent extends EventObject {

  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  public RestSSLServerAuthenticationEvent(Object source) {
    super(source);
  }

}
