package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLServerAuthentication event; null, zero or false until Http fills them.
 */
public class HttpSSLServerAuthenticationEvent extends EventObject {

  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  public HttpSSLServerAuthenticationEvent(Object source) {
    super(source);
  }

}
