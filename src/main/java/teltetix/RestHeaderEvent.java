package teltetix;

import java.util.EventObject;

/**
 * Fields of the header event; null, zero or false until Rest fills them.
 */
public class RestHeaderEvent extends EventObject {

  public String field = null;
  public String value = null;

  public RestHeaderEvent(Object source) {
    super(source);
  }

}
