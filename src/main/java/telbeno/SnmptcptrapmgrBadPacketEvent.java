package telbeno;

import java.util.EventObject;

/**
 * Event data for a received packet that could not be processed.
 */
public class SnmptcptrapmgrBadPacketEvent extends EventObject{

  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorCode = 0;
  public String errorDescription = null;
  public boolean report = false;

  /**
   * Package-private, so only this package creates these events. report starts as false unless the
   * firing code sets it.
   */
  SnmptcptrapmgrBadPacketEvent(Object source) {
    super(source);
  }

}
