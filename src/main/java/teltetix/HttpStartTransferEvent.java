package teltetix;

import java.util.EventObject;

/**
 * Fields of the startTransfer event; null, zero or false until Http fills them.
 */
public class HttpStartTransferEvent extends EventObject {

  public int direction = 0;

  public HttpStartTransferEvent(Object source) {
    super(source);
  }

}
