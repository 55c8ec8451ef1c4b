package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Rexec fills them.
 */
public class RexecErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public RexecErrorEvent(Object source) {
    super(source);
  }

}
