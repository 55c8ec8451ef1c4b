package teltetix;

import java.util.EventListener;

/**
 * Receives every Mime event; an implementer must provide all 3 methods.
 */
public interface MimeEventListener extends EventListener {

  public void error(MimeErrorEvent e);
  public void header(MimeHeaderEvent e);
  public void progress(MimeProgressEvent e);

}
