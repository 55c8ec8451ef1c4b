package teltetix;

import java.util.EventObject;

/**
 * Fields of the status event; null, zero or false until Http fills them.
 */
public class HttpStatusEvent extends EventObject {

  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public HttpStatusEvent(Object source) {
    super(source);
  }

}
