package teltetix;

import java.util.EventListener;

/**
 * Receives every Netcode event; an implementer must provide all 2 methods.
 */
public interface NetcodeEventListener extends EventListener {

  public void error(NetcodeErrorEvent e);
  public void progress(NetcodeProgressEvent e);

}
