/*
 * No-op SnmptcpagentEventListener: its twenty callbacks, covering connection, request, user, SSL
 * and trace events, all have empty bodies, so a subclass overrides only the handlers that matter
 * and the others silently drop their events.
 */
package telbeno;

public class DefaultSnmptcpagentEventListener implements SnmptcpagentEventListener {


   public void badPacket(SnmptcpagentBadPacketEvent event)
   {
   }

   public void cacheEntry(SnmptcpagentCacheEntryEvent event)
   {
   }

   public void connected(SnmptcpagentConnectedEvent event)
   {
   }

   public void connectionStatus(SnmptcpagentConnectionStatusEvent event)
   {
   }

   public void disconnected(SnmptcpagentDisconnectedEvent event)
   {
   }

   public void discoveryRequest(SnmptcpagentDiscoveryRequestEvent event)
   {
   }

   public void error(SnmptcpagentErrorEvent event)
   {
   }

   /**
    * Empty body: the event is neither read nor altered here.
    */
   public void getBulkRequest(SnmptcpagentGetBulkRequestEvent event)
   {
   }

   public void getNextRequest(SnmptcpagentGetNextRequestEvent event)
   {
   }

   public void getRequest(SnmptcpagentGetRequestEvent event)
   {
   }

   /**
    * Changes nothing on the event; to supply a value through it, override this method.
    */
   public void getUserPassword(SnmptcpagentGetUserPasswordEvent event)
   {
   }

   public void getUserSecurityLevel(SnmptcpagentGetUserSecurityLevelEvent event)
   {
   }

   public void hashPassword(SnmptcpagentHashPasswordEvent event)
   {
   }

   public void packetTrace(SnmptcpagentPacketTraceEvent event)
   {
   }

   public void readyToSend(SnmptcpagentReadyToSendEvent event)
   {
   }

   public void report(SnmptcpagentReportEvent event)
   {
   }

   public void setRequest(SnmptcpagentSetRequestEvent event)
   {
   }

   /**
    * Like its server-side twin below, it leaves the event exactly as passed in.
    */
   public void SSLClientAuthentication(
         SnmptcpagentSSLClientAuthenticationEvent event)
   {
   }

   public void SSLServerAuthentication(
         SnmptcpagentSSLServerAuthenticationEvent event)
   {
   }

   public void SSLStatus(SnmptcpagentSSLStatusEvent event)
   {
   }


}
