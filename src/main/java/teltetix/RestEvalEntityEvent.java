package teltetix;

import java.util.EventObject;

/**
 * Fields of the evalEntity event; null, zero or false until Rest fills them.
 */
public class RestEvalEntityEvent extends EventObject {

  public String entity = null;
  public String value = null;

  public RestEvalEntityEvent(Object source) {
    super(source);
  }

}
