/*
 * No-op SnmptcptrapmgrEventListener: its sixteen callbacks, spanning connection, engine, user, SSL
 * and trap events, all have empty bodies, so a subclass overrides just the ones it needs and the
 * others ignore their events.
 */
package telbeno;

public class DefaultSnmptcptrapmgrEventListener implements SnmptcptrapmgrEventListener {


   public void badPacket(SnmptcptrapmgrBadPacketEvent event)
   {
   }

   public void cacheEntry(SnmptcptrapmgrCacheEntryEvent event)
   {
   }

   /**
    * Changes nothing on the event, leaving it as the caller built it.
    */
   public void checkEngine(SnmptcptrapmgrCheckEngineEvent event)
   {
   }

   public void connected(SnmptcptrapmgrConnectedEvent event)
   {
   }

   public void connectionStatus(SnmptcptrapmgrConnectionStatusEvent event)
   {
   }

   public void disconnected(SnmptcptrapmgrDisconnectedEvent event)
   {
   }

   public void discoveryRequest(SnmptcptrapmgrDiscoveryRequestEvent event)
   {
   }

   public void error(SnmptcptrapmgrErrorEvent event)
   {
   }

   public void getUserPassword(SnmptcptrapmgrGetUserPasswordEvent event)
   {
   }

   /**
    * Sets no value on the event; only an override can act on it.
    */
   public void getUserSecurityLevel(SnmptcptrapmgrGetUserSecurityLevelEvent event)
   {
   }

   public void hashPassword(SnmptcptrapmgrHashPasswordEvent event)
   {
   }

   public void informRequest(SnmptcptrapmgrInformRequestEvent event)
   {
   }

   public void packetTrace(SnmptcptrapmgrPacketTraceEvent event)
   {
   }

   public void SSLClientAuthentication(
         SnmptcptrapmgrSSLClientAuthenticationEvent event)
   {
   }

   public void SSLStatus(SnmptcptrapmgrSSLStatusEvent event)
   {
   }

   /**
    * Trap events end here unless overridden.
    */
   public void trap(SnmptcptrapmgrTrapEvent event)
   {
   }


}
