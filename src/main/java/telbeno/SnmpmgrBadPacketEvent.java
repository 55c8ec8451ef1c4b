/*
 * Holds a packet, its source address and port, an error code and description, and a report flag;
 * all start as null, zero or false.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrBadPacketEvent extends EventObject {

  public byte[] packet;
  public String sourceAddress;
  public int sourcePort;
  public int errorCode;
  public String errorDescription;
  public boolean report;

  SnmpmgrBadPacketEvent(Object source) {
    super(source);
    packet = null;
    sourceAddress = null;
    sourcePort = 0;
    errorCode = 0;
    errorDescription = null;
    report = false;
  }

}
