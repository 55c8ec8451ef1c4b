package teltetix;

import java.util.EventObject;

/**
 * Fields of the comment event; null, zero or false until Rest fills them.
 */
public class RestCommentEvent extends EventObject {

  public String text = null;

  public RestCommentEvent(Object source) {
    super(source);
  }

}
