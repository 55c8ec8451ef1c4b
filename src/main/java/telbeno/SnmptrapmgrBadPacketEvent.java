package telbeno;

import java.util.EventObject;

/**
 * Fired when a packet is received which cannot be parsed.
 */
public class SnmptrapmgrBadPacketEvent extends EventObject {


  /**
   * The received data.
   */
  public byte[] packet = null;
  
  /**
   * The source address.
   */
  public String sourceAddress = null;
  
  /**
   * The source port.
   */
  public int sourcePort = 0;
  
  /**
   * The error code.
   */
  public int errorCode = 0;
  
  /**
   * A text description of the parsing exception.
   */
  public String errorDescription = null;
  
  /**
   * Indicates whether or not to report the packet.
   */
  public boolean report = false;
  

  /**
   * report is copied back after the listener returns, so setting it changes the value the caller
   * sees.
   */
  SnmptrapmgrBadPacketEvent(Object source) {
    super(source);
  }
}
