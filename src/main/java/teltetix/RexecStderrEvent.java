package teltetix;

import java.util.EventObject;

/**
 * Fields of the stderr event; null, zero or false until Rexec fills them.
 */
public class RexecStderrEvent extends EventObject {

  public byte[] text = null;
  public boolean EOL = false;

  public RexecStderrEvent(Object source) {
    super(source);
  }

}
