package teltetix;

import java.util.EventObject;

/**
 * Fields of the status event; null, zero or false until Rest fills them.
 */
public class RestStatusEvent extends EventObject {

  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public RestStatusEvent(Object source) {
    super(source);
  }

}
