package teltetix;

import java.util.EventObject;

/**
 * Fields of the endTransfer event; null, zero or false until Rest fills them.
 */
public class RestEndTransferEvent extends EventObject {

  public int direction = 0;

  public RestEndTransferEvent(Object source) {
    super(source);
  }

}
