/*
 * Adapter for PopEventListener in which each method has an empty body; a subclass overrides only
 * the mail callbacks it uses, and every other event is received and ignored.
 */
package teltetix;

public class DefaultPopEventListener implements PopEventListener {

   public void connectionStatus(PopConnectionStatusEvent event)
   {
   }

   public void endTransfer(PopEndTransferEvent event)
   {
   }

   /**
    * Empty as well, so errors reach no handler until overridden.
    */
   public void error(PopErrorEvent event)
   {
   }

   public void header(PopHeaderEvent event)
   {
   }

   public void messageList(PopMessageListEvent event)
   {
   }

   public void PITrail(PopPITrailEvent event)
   {
   }

   public void SSLServerAuthentication(PopSSLServerAuthenticationEvent event)
   {
   }

   public void SSLStatus(PopSSLStatusEvent event)
   {
   }

   public void startTransfer(PopStartTransferEvent event)
   {
   }

   public void transfer(PopTransferEvent event)
   {
   }


}
