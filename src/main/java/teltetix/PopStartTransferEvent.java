package teltetix;

import java.util.EventObject;

/**
 * Fields of the startTransfer event; null, zero or false until Pop fills them.
 */
public class PopStartTransferEvent extends EventObject {

  public int direction = 0;

  public PopStartTransferEvent(Object source) {
    super(source);
  }

}
