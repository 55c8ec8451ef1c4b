/*
 * Holds the packet bytes, source and error details given to the listener's badPacket call;
 * Snmpagent copies report back afterwards.
 */
package telbeno;

import java.util.EventObject;

public class SnmpagentBadPacketEvent extends EventObject  {
  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorCode = 0;
  public String errorDescription = null;
  public boolean report = false;

  SnmpagentBadPacketEvent(Object source) {
    super(source);
  }
}
