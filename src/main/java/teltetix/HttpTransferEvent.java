package teltetix;

import java.util.EventObject;

/**
 * Fields of the transfer event; null, zero or false until Http fills them.
 */
public class HttpTransferEvent extends EventObject {

  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  public byte[] text = null;

  public HttpTransferEvent(Object source) {
    super(source);
  }

}
