package PridaRix;

/**
 * Implemented by Syslog: the fire method for a received packet, besides the error event.
 */
public interface SyslogComponent extends ComponentInterface {
  public void firePacketIn(int facilityCode, String facility, int severityCode, String severity, String timestamp, String hostname, String message, boolean conforms, byte[] packet, String sourceAddress, int sourcePort);
}
