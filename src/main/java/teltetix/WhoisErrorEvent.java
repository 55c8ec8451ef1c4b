package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Whois fills them.
 */
public class WhoisErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public WhoisErrorEvent(Object source) {
    super(source);
  }

}
