package teltetix;

import java.util.EventObject;

/**
 * Fields of the disconnected event; null, zero or false until Whois fills them.
 */
public class WhoisDisconnectedEvent extends EventObject {

  public int statusCode = 0;
  public String description = null;

  public WhoisDisconnectedEvent(Object source) {
    super(source);
  }

}
