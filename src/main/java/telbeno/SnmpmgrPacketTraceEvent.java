/*
 * Holds a traced packet, a direction number, and the packet's address and port, all starting as
 * null or zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrPacketTraceEvent extends EventObject {

  public byte[] packet;
  public int direction;
  public String packetAddress;
  public int packetPort;

  SnmpmgrPacketTraceEvent(Object source) {
    super(source);
    packet = null;
    direction = 0;
    packetAddress = null;
    packetPort = 0;
  }

}
