package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Ftp fills them.
 */
public class FtpErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public FtpErrorEvent(Object source) {
    super(source);
  }

}
