package teltetix;

import java.util.EventObject;

/**
 * Fields of the disconnected event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonDisconnectedEvent extends EventObject {

  public String connectionId = null;
  public int statusCode = 0;
  public String description = null;

  public IpdaemonDisconnectedEvent(Object source) {
    super(source);
  }

}
