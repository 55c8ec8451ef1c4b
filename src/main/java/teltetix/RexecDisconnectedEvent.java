package teltetix;

import java.util.EventObject;

/**
 * Fields of the disconnected event; null, zero or false until Rexec fills them.
 */
public class RexecDisconnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public RexecDisconnectedEvent(Object source) {
    super(source);
  }

}
