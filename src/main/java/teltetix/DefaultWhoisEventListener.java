/*
 * Empty WhoisEventListener implementation: all four handlers ignore their event, so subclasses
 * override only what they use.
 */
package teltetix;

public class DefaultWhoisEventListener implements WhoisEventListener {

   public void connected(WhoisConnectedEvent event)
   {
   }

   public void connectionStatus(WhoisConnectionStatusEvent event)
   {
   }

   public void disconnected(WhoisDisconnectedEvent event)
   {
   }

   public void error(WhoisErrorEvent event)
   {
   }


}
