package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Http fills them.
 */
public class HttpErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public HttpErrorEvent(Object source) {
    super(source);
  }

}
