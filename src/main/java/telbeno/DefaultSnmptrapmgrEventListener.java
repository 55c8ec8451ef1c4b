/*
 * No-op SnmptrapmgrEventListener: its eleven callbacks all have empty bodies, so subclasses
 * override only what they need and other events pass unhandled.
 */
package telbeno;

public class DefaultSnmptrapmgrEventListener implements SnmptrapmgrEventListener {


   public void badPacket(SnmptrapmgrBadPacketEvent event)
   {
   }

   public void cacheEntry(SnmptrapmgrCacheEntryEvent event)
   {
   }

   public void checkEngine(SnmptrapmgrCheckEngineEvent event)
   {
   }

   public void discoveryRequest(SnmptrapmgrDiscoveryRequestEvent event)
   {
   }

   public void error(SnmptrapmgrErrorEvent event)
   {
   }

   /**
    * Changes nothing on the event; override to supply or inspect its values.
    */
   public void getUserPassword(SnmptrapmgrGetUserPasswordEvent event)
   {
   }

   public void getUserSecurityLevel(SnmptrapmgrGetUserSecurityLevelEvent event)
   {
   }

   public void hashPassword(SnmptrapmgrHashPasswordEvent event)
   {
   }

   public void informRequest(SnmptrapmgrInformRequestEvent event)
   {
   }

   public void packetTrace(SnmptrapmgrPacketTraceEvent event)
   {
   }

   /**
    * Trap events are ignored unless this is overridden.
    */
   public void trap(SnmptrapmgrTrapEvent event)
   {
   }


}
