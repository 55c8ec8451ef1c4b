package teltetix;

import java.util.EventListener;

/**
 * Receives every Rexec event; an implementer must provide all 6 methods.
 */
public interface RexecEventListener extends EventListener {

  public void connected(RexecConnectedEvent e);
  public void connectionStatus(RexecConnectionStatusEvent e);
  public void disconnected(RexecDisconnectedEvent e);
  public void error(RexecErrorEvent e);
  public void stderr(RexecStderrEvent e);
  public void stdout(RexecStdoutEvent e);

}
