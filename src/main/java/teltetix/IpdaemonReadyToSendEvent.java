package teltetix;

import java.util.EventObject;

/**
 * Fields of the readyToSend event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonReadyToSendEvent extends EventObject {

  public String connectionId = null;

  public IpdaemonReadyToSendEvent(Object source) {
    super(source);
  }

}
