/*
 * No-op adapter for NetcodeEventListener; override only what is needed.
 */
package teltetix;

public class DefaultNetcodeEventListener implements NetcodeEventListener {

   public void error(NetcodeErrorEvent event)
   {
   }

   public void progress(NetcodeProgressEvent event)
   {
   }


}
