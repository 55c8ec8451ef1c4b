/*
 * Callback contract for the SNMP TCP agent: an implementer must supply all twenty handlers, and
 * each one receives an event object whose public fields carry the details.
 */
package telbeno;

public interface SnmptcpagentEventListener extends java.util.EventListener {
  public void badPacket(SnmptcpagentBadPacketEvent e);
  public void cacheEntry(SnmptcpagentCacheEntryEvent e);
  public void connected(SnmptcpagentConnectedEvent e);
  public void connectionStatus(SnmptcpagentConnectionStatusEvent e);
  public void disconnected(SnmptcpagentDisconnectedEvent e);
  public void discoveryRequest(SnmptcpagentDiscoveryRequestEvent e);
  public void error(SnmptcpagentErrorEvent e);
  /**
   * The get, get-next, get-bulk and set request events each carry a respond flag that starts false
   * and that a handler can set.
   */
  public void getBulkRequest(SnmptcpagentGetBulkRequestEvent e);
  public void getNextRequest(SnmptcpagentGetNextRequestEvent e);
  public void getRequest(SnmptcpagentGetRequestEvent e);
  /**
   * The password, security level and hash events have writable result fields (password,
   * securityLevel, hash) that start null or zero.
   */
  public void getUserPassword(SnmptcpagentGetUserPasswordEvent e);
  public void getUserSecurityLevel(SnmptcpagentGetUserSecurityLevelEvent e);
  public void hashPassword(SnmptcpagentHashPasswordEvent e);
  public void packetTrace(SnmptcpagentPacketTraceEvent e);
  public void readyToSend(SnmptcpagentReadyToSendEvent e);
  public void report(SnmptcpagentReportEvent e);
  public void setRequest(SnmptcpagentSetRequestEvent e);
  public void SSLClientAuthentication(SnmptcpagentSSLClientAuthenticationEvent e);
  public void SSLServerAuthentication(SnmptcpagentSSLServerAuthenticationEvent e);
  public void SSLStatus(SnmptcpagentSSLStatusEvent e);
}
