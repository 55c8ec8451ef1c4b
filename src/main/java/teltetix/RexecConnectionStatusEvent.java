package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionStatus event; null, zero or false until Rexec fills them.
 */
public class RexecConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RexecConnectionStatusEvent(Object source) {
    super(source);
  }

}
