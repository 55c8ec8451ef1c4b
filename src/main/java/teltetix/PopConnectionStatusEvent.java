package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionStatus event; null, zero or false until Pop fills them.
 */
public class PopConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public PopConnectionStatusEvent(Object source) {
    super(source);
  }

}
