package teltetix;

import java.util.EventListener;

/**
 * Receives every Whois event; an implementer must provide all 4 methods.
 */
public interface WhoisEventListener extends EventListener {

  public void connected(WhoisConnectedEvent e);
  public void connectionStatus(WhoisConnectionStatusEvent e);
  public void disconnected(WhoisDisconnectedEvent e);
  public void error(WhoisErrorEvent e);

}
