package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLServerAuthentication event; null, zero or false until Ftp fills them.
 */
public class FtpSSLServerAuthenticationEvent extends EventObject {

  public byte[] certEncoded = null;
  public String certSubject = null;
  public String certIssuer = null;
  public String status = null;
  public boolean accept = false;

  public FtpSSLServerAuthenticationEvent(Object source) {
    super(source);
  }

}
