package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Mime fills them.
 */
public class MimeErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public MimeErrorEvent(Object source) {
    super(source);
  }

}
