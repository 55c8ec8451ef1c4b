package teltetix;

import java.util.EventObject;

/**
 * Fields of the ignorableWhitespace event; null, zero or false until Json fills them.
 */
public class JsonIgnorableWhitespaceEvent extends EventObject {

  public String text = null;

  public JsonIgnorableWhitespaceEvent(Object source) {
    super(source);
  }

}
