package teltetix;

import java.util.EventObject;

/**
 * Fields of the startTransfer event; null, zero or false until Ftp fills them.
 */
public class FtpStartTransferEvent extends EventObject {

  public int direction = 0;

  public FtpStartTransferEvent(Object source) {
    super(source);
  }

}
