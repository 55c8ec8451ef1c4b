package teltetix;

import java.util.EventObject;

/**
 * Fields of the endTransfer event; null, zero or false until Http fills them.
 */
public class HttpEndTransferEvent extends EventObject {

  public int direction = 0;

  public HttpEndTransferEvent(Object source) {
    super(source);
  }

}
