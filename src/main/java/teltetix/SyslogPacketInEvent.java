package teltetix;

import java.util.EventObject;

/**
 * Fields of the packetIn event; null, zero or false until Syslog fills them.
 */
public class SyslogPacketInEvent extends EventObject {

  public int facilityCode = 0;
  public String facility = null;
  public int severityCode = 0;
  public String severity = null;
  public String timestamp = null;
  public String hostname = null;
  public String message = null;
  public boolean conforms = false;
  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  public SyslogPacketInEvent(Object source) {
    super(source);
  }

}
