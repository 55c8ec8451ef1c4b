package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonErrorEvent extends EventObject {

  public String connectionId = null;
  public int errorCode = 0;
  public String description = null;

  public IpdaemonErrorEvent(Object source) {
    super(source);
  }

}
