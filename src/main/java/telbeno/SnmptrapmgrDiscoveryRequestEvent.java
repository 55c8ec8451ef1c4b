package telbeno;

import java.util.EventObject;

/**
 * Fired in response to a discovery request.
 */
public class SnmptrapmgrDiscoveryRequestEvent extends EventObject {


  /**
   * The remote engine's id.
   */
  public byte[] engineId = null;
  
  /**
   * The number of times the remote engine has been initialized or restarted.
   */
  public int engineBoots = 0;
  
  /**
   * The number of seconds since the engine was last initialized or restarted.
   */
  public int engineTime = 0;
  
  /**
   * The remote user.
   */
  public String user = null;
  
  /**
   * The security level used.
   */
  public int securityLevel = 0;
  
  /**
   * The host from which we received the packet.
   */
  public String sourceAddress = null;
  
  /**
   * The port from which we received the packet.
   */
  public int sourcePort = 0;
  
  /**
   * Indicates whether or not the agent should respond.
   */
  public boolean respond = false;
  

  /**
   * respond is preset from the caller and copied back after the listener returns. The other fields
   * only carry values out.
   */
  SnmptrapmgrDiscoveryRequestEvent(Object source) {
    super(source);
  }
}
