package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionStatus event; null, zero or false until Ftp fills them.
 */
public class FtpConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public FtpConnectionStatusEvent(Object source) {
    super(source);
  }

}
