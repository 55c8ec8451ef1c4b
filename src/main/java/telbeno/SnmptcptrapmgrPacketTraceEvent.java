/*
 * Carries one traced packet's bytes, its direction, and the peer address and port; fields start
 * null or 0.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrPacketTraceEvent extends EventObject {
  public byte[] packet = null;
  public int direction = 0;
  public String packetAddress = null;
  public int packetPort = 0;

  SnmptcptrapmgrPacketTraceEvent(Object source) {
    super(source);
  }

}
