/*
 * Declares one callback for each event class the component fires. An implementer must supply every
 * method, even the ones it ignores, because none has a default body.
 */
package telbeno;

import java.util.EventListener;

/**
 * A listener for Snmptcpmgr events.
*/
public interface SnmptcpmgrEventListener extends EventListener {
  public void badPacket(SnmptcpmgrBadPacketEvent e);
  public void connected(SnmptcpmgrConnectedEvent e);
  public void connectionStatus(SnmptcpmgrConnectionStatusEvent e);
  public void disconnected(SnmptcpmgrDisconnectedEvent e);
  public void discoveryRequest(SnmptcpmgrDiscoveryRequestEvent e);
  /**
   * Gets the engine ID, boots and time reported by the entity that answered discovery, together
   * with the user and security level sent to it.
   */
  public void discoveryResponse(SnmptcpmgrDiscoveryResponseEvent e);
  public void error(SnmptcpmgrErrorEvent e);
  public void hashPassword(SnmptcpmgrHashPasswordEvent e);
  public void informRequest(SnmptcpmgrInformRequestEvent e);
  public void packetTrace(SnmptcpmgrPacketTraceEvent e);
  public void readyToSend(SnmptcpmgrReadyToSendEvent e);
  public void report(SnmptcpmgrReportEvent e);
  public void response(SnmptcpmgrResponseEvent e);
  /**
   * The two certificate callbacks decide acceptance by setting the accept field on the event they
   * receive.
   */
  public void SSLClientAuthentication(SnmptcpmgrSSLClientAuthenticationEvent e);
  public void SSLServerAuthentication(SnmptcpmgrSSLServerAuthenticationEvent e);
  public void SSLStatus(SnmptcpmgrSSLStatusEvent e);
  public void trap(SnmptcpmgrTrapEvent e);
}
