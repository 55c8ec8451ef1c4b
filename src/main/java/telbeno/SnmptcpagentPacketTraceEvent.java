/*
 * Carries raw packet bytes, a direction code and the packet's remote address and port.
 */
package telbeno;

public class SnmptcpagentPacketTraceEvent extends java.util.EventObject {
  public byte[] packet = null;
  public int direction = 0;
  public String packetAddress = null;
  public int packetPort = 0;

  SnmptcpagentPacketTraceEvent(Object source) {
    super(source);
  }

}
