/*
 * Lists the callbacks a listener must implement, one for each event class in this package. An
 * implementer has to define all eleven methods even when it needs only some, since the interface
 * gives no default bodies.
 */
package telbeno;

import java.util.EventListener;

public interface SnmpmgrEventListener extends EventListener {

  public void badPacket(SnmpmgrBadPacketEvent e);
  public void discoveryRequest(SnmpmgrDiscoveryRequestEvent e);
  public void discoveryResponse(SnmpmgrDiscoveryResponseEvent e);
  public void error(SnmpmgrErrorEvent e);
  public void hashPassword(SnmpmgrHashPasswordEvent e);
  public void informRequest(SnmpmgrInformRequestEvent e);
  public void packetTrace(SnmpmgrPacketTraceEvent e);
  public void readyToSend(SnmpmgrReadyToSendEvent e);
  public void report(SnmpmgrReportEvent e);
  public void response(SnmpmgrResponseEvent e);
  public void trap(SnmpmgrTrapEvent e);

}
