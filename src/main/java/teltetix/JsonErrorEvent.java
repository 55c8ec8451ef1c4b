package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Json fills them.
 */
public class JsonErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public JsonErrorEvent(Object source) {
    super(source);
  }

}
