/*
 * Adapter for RestEventListener with an empty body in every method, covering connection, transfer,
 * header and parsed-document callbacks; a subclass overrides just the ones it needs, and every
 * other event is received and ignored.
 */
package teltetix;

public class DefaultRestEventListener implements RestEventListener {

   public void characters(RestCharactersEvent event)
   {
   }

   public void comment(RestCommentEvent event)
   {
   }

   public void connected(RestConnectedEvent event)
   {
   }

   public void connectionStatus(RestConnectionStatusEvent event)
   {
   }

   public void disconnected(RestDisconnectedEvent event)
   {
   }

   public void endElement(RestEndElementEvent event)
   {
   }

   public void endPrefixMapping(RestEndPrefixMappingEvent event)
   {
   }

   public void endTransfer(RestEndTransferEvent event)
   {
   }

   /**
    * Empty as well, so errors reach no handler until a subclass overrides this method.
    */
   public void error(RestErrorEvent event)
   {
   }

   public void evalEntity(RestEvalEntityEvent event)
   {
   }

   public void header(RestHeaderEvent event)
   {
   }

   public void ignorableWhitespace(RestIgnorableWhitespaceEvent event)
   {
   }

   public void log(RestLogEvent event)
   {
   }

   public void meta(RestMetaEvent event)
   {
   }

   public void PI(RestPIEvent event)
   {
   }

   public void redirect(RestRedirectEvent event)
   {
   }

   public void setCookie(RestSetCookieEvent event)
   {
   }

   public void specialSection(RestSpecialSectionEvent event)
   {
   }

   public void SSLServerAuthentication(RestSSLServerAuthenticationEvent event)
   {
   }

   public void SSLStatus(RestSSLStatusEvent event)
   {
   }

   public void startElement(RestStartElementEvent event)
   {
   }

   public void startPrefixMapping(RestStartPrefixMappingEvent event)
   {
   }

   public void startTransfer(RestStartTransferEvent event)
   {
   }

   /**
    * The status and transfer callbacks are empty too; an override sees each event object exactly
    * as it is passed in.
    */
   public void status(RestStatusEvent event)
   {
   }

   public void transfer(RestTransferEvent event)
   {
   }


}
