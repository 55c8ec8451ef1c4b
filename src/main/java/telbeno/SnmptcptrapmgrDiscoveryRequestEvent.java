package telbeno;

import java.util.EventObject;

/**
 * The constructor is package-private, so instances come only from telbeno code.
 */
public class SnmptcptrapmgrDiscoveryRequestEvent extends EventObject {
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  /**
   * Starts false, and it stays false unless a listener sets it.
   */
  public boolean respond = false;

  SnmptcptrapmgrDiscoveryRequestEvent(Object source) {
    super(source);
  }

}
