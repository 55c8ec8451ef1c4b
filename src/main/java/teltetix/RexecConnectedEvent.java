package teltetix;

import java.util.EventObject;

/**
 * Fields of the connected event; null, zero or false until Rexec fills them.
 */
public class RexecConnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public RexecConnectedEvent(Object source) {
    super(source);
  }

}
