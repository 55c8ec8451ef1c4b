/*
 * No-op SnmptcpmgrEventListener: its seventeen callbacks for connection, request, response, SSL
 * and trace events all have empty bodies, so a subclass overrides only the handlers it needs and
 * every other event is ignored.
 */
package telbeno;

public class DefaultSnmptcpmgrEventListener implements SnmptcpmgrEventListener {


   public void badPacket(SnmptcpmgrBadPacketEvent event)
   {
   }

   public void connected(SnmptcpmgrConnectedEvent event)
   {
   }

   public void connectionStatus(SnmptcpmgrConnectionStatusEvent event)
   {
   }

   public void disconnected(SnmptcpmgrDisconnectedEvent event)
   {
   }

   public void discoveryRequest(SnmptcpmgrDiscoveryRequestEvent event)
   {
   }

   public void discoveryResponse(SnmptcpmgrDiscoveryResponseEvent event)
   {
   }

   public void error(SnmptcpmgrErrorEvent event)
   {
   }

   /**
    * Reads and changes nothing on the event.
    */
   public void hashPassword(SnmptcpmgrHashPasswordEvent event)
   {
   }

   public void informRequest(SnmptcpmgrInformRequestEvent event)
   {
   }

   public void packetTrace(SnmptcpmgrPacketTraceEvent event)
   {
   }

   public void readyToSend(SnmptcpmgrReadyToSendEvent event)
   {
   }

   public void report(SnmptcpmgrReportEvent event)
   {
   }

   public void response(SnmptcpmgrResponseEvent event)
   {
   }

   /**
    * Leaves the event exactly as passed in; override it to act on the event.
    */
   public void SSLClientAuthentication(
         SnmptcpmgrSSLClientAuthenticationEvent event)
   {
   }

   public void SSLServerAuthentication(
         SnmptcpmgrSSLServerAuthenticationEvent event)
   {
   }

   public void SSLStatus(SnmptcpmgrSSLStatusEvent event)
   {
   }

   /**
    * Trap events are dropped here unless this is overridden.
    */
   public void trap(SnmptcpmgrTrapEvent event)
   {
   }


}
