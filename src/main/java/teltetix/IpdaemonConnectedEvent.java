package teltetix;

import java.util.EventObject;

/**
 * Fields of the connected event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonConnectedEvent extends EventObject {

  public String connectionId = null;
  public int statusCode = 0;
  public String description = null;

  public IpdaemonConnectedEvent(Object source) {
    super(source);
  }

}
