/*
 * Adapter for MimeEventListener; each of its methods does nothing unless overridden.
 */
package teltetix;

public class DefaultMimeEventListener implements MimeEventListener {

   public void error(MimeErrorEvent event)
   {
   }

   public void header(MimeHeaderEvent event)
   {
   }

   public void progress(MimeProgressEvent event)
   {
   }


}
