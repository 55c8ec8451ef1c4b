package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLStatus event; null, zero or false until Ftp fills them.
 */
public class FtpSSLStatusEvent extends EventObject {

  public String message = null;

  public FtpSSLStatusEvent(Object source) {
    super(source);
  }

}
