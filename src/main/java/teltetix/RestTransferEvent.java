package teltetix;

import java.util.EventObject;

/**
 * Fields of the transfer event; null, zero or false until Rest fills them.
 */
public class RestTransferEvent extends EventObject {

  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  public byte[] text = null;

  public RestTransferEvent(Object source) {
    super(source);
  }

}
