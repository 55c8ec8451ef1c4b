package teltetix;

import java.util.EventObject;

/**
 * Fields of the connected event; null, zero or false until Http fills them.
 */
public class HttpConnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public HttpConnectedEvent(Object source) {
    super(source);
  }

}
