package teltetix;

import java.util.EventObject;

/**
 * Fields of the PI event; null, zero or false until Rest fills them.
 */
public class RestPIEvent extends EventObject {

  public String text = null;

  public RestPIEvent(Object source) {
    super(source);
  }

}
