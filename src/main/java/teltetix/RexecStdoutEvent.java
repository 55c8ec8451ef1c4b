package teltetix;

import java.util.EventObject;

/**
 * Fields of the stdout event; null, zero or false until Rexec fills them.
 */
public class RexecStdoutEvent extends EventObject {

  public byte[] text = null;
  public boolean EOL = false;

  public RexecStdoutEvent(Object source) {
    super(source);
  }

}
