package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionStatus event; null, zero or false until Rest fills them.
 */
public class RestConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RestConnectionStatusEvent(Object source) {
    super(source);
  }

}
