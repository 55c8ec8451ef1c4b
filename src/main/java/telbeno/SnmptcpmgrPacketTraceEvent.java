package telbeno;

import java.util.EventObject;

/**
 * Information regarding sent or received SNMP packets.
 */

public class SnmptcpmgrPacketTraceEvent extends EventObject {

  public byte[] packet;
  /**
   * Binary data for the packet.
   */

  public int direction;
  /**
   * The direction in which the packet was transmitted.
   */

  public String packetAddress;
  /**
   * The IP address of the remote host to which the packet was sent, or from which it was received.
   */

  public int packetPort;
  /**
   * The port number of the remote host to which the packet was sent, or from which it was received.
   */

  /**
   * Creates a new SnmptcpmgrPacketTraceEvent event.
   */
  SnmptcpmgrPacketTraceEvent(Object source) {
    // packet starts null and direction 0; packetAddress and packetPort name the remote end for
    // both sent and received packets.
    super(source);
    packet = null;
    direction = 0;
    packetAddress = null;
    packetPort = 0;
  } 

}
