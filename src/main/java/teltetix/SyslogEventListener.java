package teltetix;

import java.util.EventListener;

/**
 * Receives every Syslog event; an implementer must provide all 2 methods.
 */
public interface SyslogEventListener extends EventListener {

  public void error(SyslogErrorEvent e);
  public void packetIn(SyslogPacketInEvent e);

}
