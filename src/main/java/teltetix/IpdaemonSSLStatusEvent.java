package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLStatus event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonSSLStatusEvent extends EventObject {

  public String connectionId = null;
  public String message = null;

  public IpdaemonSSLStatusEvent(Object source) {
    super(source);
  }

}
