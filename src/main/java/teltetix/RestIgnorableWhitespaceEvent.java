package teltetix;

import java.util.EventObject;

/**
 * Fields of the ignorableWhitespace event; null, zero or false until Rest fills them.
 */
public class RestIgnorableWhitespaceEvent extends EventObject {

  public String text = null;

  public RestIgnorableWhitespaceEvent(Object source) {
    super(source);
  }

}
