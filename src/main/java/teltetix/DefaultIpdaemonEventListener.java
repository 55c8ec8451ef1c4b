/*
 * Adapter for IpdaemonEventListener in which each method has an empty body; a subclass overrides
 * only the server events it needs, such as incoming data, and the others are dropped.
 */
package teltetix;

public class DefaultIpdaemonEventListener implements IpdaemonEventListener {

   public void connected(IpdaemonConnectedEvent event)
   {
   }

   public void connectionRequest(IpdaemonConnectionRequestEvent event)
   {
   }

   public void dataIn(IpdaemonDataInEvent event)
   {
   }

   public void disconnected(IpdaemonDisconnectedEvent event)
   {
   }

   public void error(IpdaemonErrorEvent event)
   {
   }

   public void readyToSend(IpdaemonReadyToSendEvent event)
   {
   }

   public void SSLClientAuthentication(IpdaemonSSLClientAuthenticationEvent event)
   {
   }

   public void SSLStatus(IpdaemonSSLStatusEvent event)
   {
   }


}
