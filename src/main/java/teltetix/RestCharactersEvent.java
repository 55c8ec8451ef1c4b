package teltetix;

import java.util.EventObject;

/**
 * Fields of the characters event; null, zero or false until Rest fills them.
 */
public class RestCharactersEvent extends EventObject {

  public String text = null;

  public RestCharactersEvent(Object source) {
    super(source);
  }

}
