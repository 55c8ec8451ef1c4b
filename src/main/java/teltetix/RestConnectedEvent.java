package teltetix;

import java.util.EventObject;

/**
 * Fields of the connected event; null, zero or false until Rest fills them.
 */
public class RestConnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public RestConnectedEvent(Object source) {
    super(source);
  }

}
