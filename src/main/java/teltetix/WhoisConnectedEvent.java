package teltetix;

import java.util.EventObject;

/**
 * Fields of the connected event; null, zero or false until Whois fills them.
 */
public class WhoisConnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public WhoisConnectedEvent(Object source) {
    super(source);
  }

}
