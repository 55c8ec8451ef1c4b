package teltetix;

import java.util.EventObject;

/**
 * Fields of the transfer event; null, zero or false until Pop fills them.
 */
public class PopTransferEvent extends EventObject {

  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  public byte[] text = null;
  public boolean EOL = false;

  public PopTransferEvent(Object source) {
    super(source);
  }

}
