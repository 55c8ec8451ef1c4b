package teltetix;

import java.util.EventObject;

/**
 * Fields of the header event; null, zero or false until Pop fills them.
 */
public class PopHeaderEvent extends EventObject {

  public String field = null;
  public String value = null;

  public PopHeaderEvent(Object source) {
    super(source);
  }

}
