package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Rest fills them.
 */
public class RestErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public RestErrorEvent(Object source) {
    super(source);
  }

}
