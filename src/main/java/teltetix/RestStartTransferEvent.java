package teltetix;

import java.util.EventObject;

/**
 * Fields of the startTransfer event; null, zero or false until Rest fills them.
 */
public class RestStartTransferEvent extends EventObject {

  public int direction = 0;

  public RestStartTransferEvent(Object source) {
    super(source);
  }

}
