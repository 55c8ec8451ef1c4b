package teltetix;

import java.util.EventObject;

/**
 * Fields of the characters event; null, zero or false until Json fills them.
 */
public class JsonCharactersEvent extends EventObject {

  public String text = null;

  public JsonCharactersEvent(Object source) {
    super(source);
  }

}
