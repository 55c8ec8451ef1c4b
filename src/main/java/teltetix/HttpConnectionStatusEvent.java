package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionStatus event; null, zero or false until Http fills them.
 */
public class HttpConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public HttpConnectionStatusEvent(Object source) {
    super(source);
  }

}
