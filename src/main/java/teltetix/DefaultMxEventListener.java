/*
 * No-op adapter for MxEventListener; override only the needed methods.
 */
package teltetix;

public class DefaultMxEventListener implements MxEventListener {

   public void error(MxErrorEvent event)
   {
   }

   public void response(MxResponseEvent event)
   {
   }


}
