/*
 * Event carrying one packet's raw bytes with its direction, address and port.
 */
package telbeno;

import java.util.EventObject;

public class SnmptrapmgrPacketTraceEvent extends EventObject
{
  public byte[] packet = null;
  public int direction = 0;
  public String packetAddress = null;
  public int packetPort = 0;

  SnmptrapmgrPacketTraceEvent(Object source) {
      super(source);
  }


}
