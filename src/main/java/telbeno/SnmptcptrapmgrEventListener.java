/*
 * Declares one callback for each event type the bean raises, each taking its matching event
 * object. The interface has no default methods, so an implementer must supply all sixteen, even
 * ones it ignores. Because it extends EventListener, JavaBeans tooling recognizes it as a listener
 * type.
 */
package telbeno;

import java.util.EventListener;

public interface SnmptcptrapmgrEventListener extends EventListener {
  public void badPacket(SnmptcptrapmgrBadPacketEvent e);
  public void cacheEntry(SnmptcptrapmgrCacheEntryEvent e);
  public void checkEngine(SnmptcptrapmgrCheckEngineEvent e);
  public void connected(SnmptcptrapmgrConnectedEvent e);
  public void connectionStatus(SnmptcptrapmgrConnectionStatusEvent e);
  public void disconnected(SnmptcptrapmgrDisconnectedEvent e);
  public void discoveryRequest(SnmptcptrapmgrDiscoveryRequestEvent e);
  public void error(SnmptcptrapmgrErrorEvent e);
  public void getUserPassword(SnmptcptrapmgrGetUserPasswordEvent e);
  public void getUserSecurityLevel(SnmptcptrapmgrGetUserSecurityLevelEvent e);
  public void hashPassword(SnmptcptrapmgrHashPasswordEvent e);
  public void informRequest(SnmptcptrapmgrInformRequestEvent e);
  public void packetTrace(SnmptcptrapmgrPacketTraceEvent e);
  public void SSLClientAuthentication(SnmptcptrapmgrSSLClientAuthenticationEvent e);
  public void SSLStatus(SnmptcptrapmgrSSLStatusEvent e);
  public void trap(SnmptcptrapmgrTrapEvent e);

}
