package teltetix;

import java.util.EventObject;

/**
 * Fields of the JSON event; null, zero or false until Json fills them.
 */
public class JsonJSONEvent extends EventObject {

  public String text = null;

  public JsonJSONEvent(Object source) {
    super(source);
  }

}
