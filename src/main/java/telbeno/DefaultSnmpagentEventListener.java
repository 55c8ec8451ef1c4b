/*
 * No-op SnmpagentEventListener, so a subclass needs to override only the callbacks it uses. Every
 * body is empty, so no event object passed in is ever changed. Any field a handler could fill, for
 * instance in getUserPassword or getUserSecurityLevel events, keeps the value the event arrived
 * with unless the method is overridden.
 */
package telbeno;

public class DefaultSnmpagentEventListener implements SnmpagentEventListener {
  public void badPacket(SnmpagentBadPacketEvent e) {}
  public void cacheEntry(SnmpagentCacheEntryEvent e) {}
  public void discoveryRequest(SnmpagentDiscoveryRequestEvent e) {}
  public void error(SnmpagentErrorEvent e) {}
  public void getBulkRequest(SnmpagentGetBulkRequestEvent e) {}
  public void getNextRequest(SnmpagentGetNextRequestEvent e) {}
  public void getRequest(SnmpagentGetRequestEvent e) {}
  public void getUserPassword(SnmpagentGetUserPasswordEvent e) {}
  public void getUserSecurityLevel(SnmpagentGetUserSecurityLevelEvent e) {}
  public void hashPassword(SnmpagentHashPasswordEvent e) {}
  public void packetTrace(SnmpagentPacketTraceEvent e) {}
  public void readyToSend(SnmpagentReadyToSendEvent e) {}
  public void report(SnmpagentReportEvent e) {}
  public void setRequest(SnmpagentSetRequestEvent e) {}
}
