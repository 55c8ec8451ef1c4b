package teltetix;

import java.util.EventObject;

/**
 * Fields of the disconnected event; null, zero or false until Http fills them.
 */
public class HttpDisconnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public HttpDisconnectedEvent(Object source) {
    super(source);
  }

}
