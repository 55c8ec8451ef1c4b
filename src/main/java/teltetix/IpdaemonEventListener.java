/*
 * Defines the callbacks for Ipdaemon. Every event object except the connection request one carries
 * a connectionId, so a single listener can tell many connections apart.
 */
package teltetix;

import java.util.EventListener;

/**
 * Receives every Ipdaemon event; an implementer must provide all 8 methods.
 */
public interface IpdaemonEventListener extends EventListener {

  public void connected(IpdaemonConnectedEvent e);
  /**
   * This event has no connectionId; it carries address, port and an accept flag that starts false.
   */
  public void connectionRequest(IpdaemonConnectionRequestEvent e);
  public void dataIn(IpdaemonDataInEvent e);
  public void disconnected(IpdaemonDisconnectedEvent e);
  public void error(IpdaemonErrorEvent e);
  public void readyToSend(IpdaemonReadyToSendEvent e);
  public void SSLClientAuthentication(IpdaemonSSLClientAuthenticationEvent e);
  public void SSLStatus(IpdaemonSSLStatusEvent e);

}
