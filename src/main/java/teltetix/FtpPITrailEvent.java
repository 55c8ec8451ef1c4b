package teltetix;

import java.util.EventObject;

/**
 * Fields of the PITrail event; null, zero or false until Ftp fills them.
 */
public class FtpPITrailEvent extends EventObject {

  public int direction = 0;
  public String message = null;

  public FtpPITrailEvent(Object source) {
    super(source);
  }

}
