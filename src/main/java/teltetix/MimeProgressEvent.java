package teltetix;

import java.util.EventObject;

/**
 * Fields of the progress event; null, zero or false until Mime fills them.
 */
public class MimeProgressEvent extends EventObject {

  public int percentDone = 0;

  public MimeProgressEvent(Object source) {
    super(source);
  }

}
