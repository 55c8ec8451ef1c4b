/*
 * Holds a discovery request's engine id, boots, time, user, security level and source address and
 * port.
 */
package telbeno;

public class SnmptcpagentDiscoveryRequestEvent extends java.util.EventObject {
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  /**
   * Public and writable, and it starts false.
   */
  public boolean respond = false;

  SnmptcpagentDiscoveryRequestEvent(Object source) {
    super(source);
  }

}
