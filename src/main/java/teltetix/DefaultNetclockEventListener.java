/*
 * No-op adapter for NetclockEventListener; override error to react.
 */
package teltetix;

public class DefaultNetclockEventListener implements NetclockEventListener {

   public void error(NetclockErrorEvent event)
   {
   }


}
