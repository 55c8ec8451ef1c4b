package teltetix;

import java.util.EventObject;

/**
 * Fields of the meta event; null, zero or false until Rest fills them.
 */
public class RestMetaEvent extends EventObject {

  public String text = null;

  public RestMetaEvent(Object source) {
    super(source);
  }

}
