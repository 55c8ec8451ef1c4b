package teltetix;

import java.util.EventObject;

/**
 * Fields of the startElement event; null, zero or false until Json fills them.
 */
public class JsonStartElementEvent extends EventObject {

  public String element = null;

  public JsonStartElementEvent(Object source) {
    super(source);
  }

}
