/*
 * Adapter for HttpEventListener whose methods all have empty bodies, so a subclass overrides only
 * the HTTP callbacks it cares about and every other event is received and ignored.
 */
package teltetix;

public class DefaultHttpEventListener implements HttpEventListener {

   public void connected(HttpConnectedEvent event)
   {
   }

   public void connectionStatus(HttpConnectionStatusEvent event)
   {
   }

   public void disconnected(HttpDisconnectedEvent event)
   {
   }

   public void endTransfer(HttpEndTransferEvent event)
   {
   }

   /**
    * Left empty like the rest; a subclass must override it to react to errors, since nothing else
    * here does.
    */
   public void error(HttpErrorEvent event)
   {
   }

   public void header(HttpHeaderEvent event)
   {
   }

   public void log(HttpLogEvent event)
   {
   }

   public void redirect(HttpRedirectEvent event)
   {
   }

   public void setCookie(HttpSetCookieEvent event)
   {
   }

   public void SSLServerAuthentication(HttpSSLServerAuthenticationEvent event)
   {
   }

   public void SSLStatus(HttpSSLStatusEvent event)
   {
   }

   public void startTransfer(HttpStartTransferEvent event)
   {
   }

   public void status(HttpStatusEvent event)
   {
   }

   public void transfer(HttpTransferEvent event)
   {
   }


}
