package teltetix;

import java.util.EventObject;

/**
 * Fields of the endTransfer event; null, zero or false until Ftp fills them.
 */
public class FtpEndTransferEvent extends EventObject {

  public int direction = 0;

  public FtpEndTransferEvent(Object source) {
    super(source);
  }

}
