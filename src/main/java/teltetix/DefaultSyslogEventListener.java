/*
 * Both SyslogEventListener handlers ignore their event; subclass to override one.
 */
package teltetix;

public class DefaultSyslogEventListener implements SyslogEventListener {

   public void error(SyslogErrorEvent event)
   {
   }

   public void packetIn(SyslogPacketInEvent event)
   {
   }


}
