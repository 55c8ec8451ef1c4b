/*
 * No-op RexecEventListener: every handler ignores its event, so a subclass overrides only the
 * events it cares about.
 */
package teltetix;

public class DefaultRexecEventListener implements RexecEventListener {

   public void connected(RexecConnectedEvent event)
   {
   }

   public void connectionStatus(RexecConnectionStatusEvent event)
   {
   }

   public void disconnected(RexecDisconnectedEvent event)
   {
   }

   public void error(RexecErrorEvent event)
   {
   }

   public void stderr(RexecStderrEvent event)
   {
   }

   public void stdout(RexecStdoutEvent event)
   {
   }


}
