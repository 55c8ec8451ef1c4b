package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Mx fills them.
 */
public class MxErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public MxErrorEvent(Object source) {
    super(source);
  }

}
