package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Pop fills them.
 */
public class PopErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public PopErrorEvent(Object source) {
    super(source);
  }

}
