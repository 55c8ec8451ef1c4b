/*
 * No-op SnmpmgrEventListener: each of its eleven callbacks has an empty body, so subclasses
 * override only the events they need and the rest are ignored.
 */
package telbeno;

public class DefaultSnmpmgrEventListener implements SnmpmgrEventListener {


   public void badPacket(SnmpmgrBadPacketEvent event)
   {
   }

   public void discoveryRequest(SnmpmgrDiscoveryRequestEvent event)
   {
   }

   public void discoveryResponse(SnmpmgrDiscoveryResponseEvent event)
   {
   }

   public void error(SnmpmgrErrorEvent event)
   {
   }

   /**
    * Reads and changes nothing on the event; only an override can act on it.
    */
   public void hashPassword(SnmpmgrHashPasswordEvent event)
   {
   }

   public void informRequest(SnmpmgrInformRequestEvent event)
   {
   }

   public void packetTrace(SnmpmgrPacketTraceEvent event)
   {
   }

   public void readyToSend(SnmpmgrReadyToSendEvent event)
   {
   }

   public void report(SnmpmgrReportEvent event)
   {
   }

   public void response(SnmpmgrResponseEvent event)
   {
   }

   public void trap(SnmpmgrTrapEvent event)
   {
   }


}
