package teltetix;

import java.util.EventObject;

/**
 * Fields of the connectionRequest event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonConnectionRequestEvent extends EventObject {

  public String address = null;
  public int port = 0;
  public boolean accept = false;

  public IpdaemonConnectionRequestEvent(Object source) {
    super(source);
  }

}
