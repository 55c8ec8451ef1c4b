package teltetix;

import java.util.EventObject;

/**
 * Fields of the endElement event; null, zero or false until Json fills them.
 */
public class JsonEndElementEvent extends EventObject {

  public String element = null;

  public JsonEndElementEvent(Object source) {
    super(source);
  }

}
