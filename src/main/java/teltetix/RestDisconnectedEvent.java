package teltetix;

import java.util.EventObject;

/**
 * Fields of the disconnected event; null, zero or false until Rest fills them.
 */
public class RestDisconnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public RestDisconnectedEvent(Object source) {
    super(source);
  }

}
