package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionStatus event; null, zero or false until Whois fills them.
 */
public class WhoisConnectionStatusEvent extends EventObject {

  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public WhoisConnectionStatusEvent(Object source) {
    super(source);
  }

}
