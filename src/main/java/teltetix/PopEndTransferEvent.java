package teltetix;

import java.util.EventObject;

/**
 * Fields of the endTransfer event; null, zero or false until Pop fills them.
 */
public class PopEndTransferEvent extends EventObject {

  public int direction = 0;

  public PopEndTransferEvent(Object source) {
    super(source);
  }

}
