package teltetix;

import java.util.EventListener;

/**
 * Receives every Netclock event; an implementer must provide all 1 methods.
 */
public interface NetclockEventListener extends EventListener {

  public void error(NetclockErrorEvent e);

}
