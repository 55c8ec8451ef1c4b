package teltetix;

import java.util.EventListener;

/**
 * Receives every Mx event; an implementer must provide all 2 methods.
 */
public interface MxEventListener extends EventListener {

  public void error(MxErrorEvent e);
  public void response(MxResponseEvent e);

}
