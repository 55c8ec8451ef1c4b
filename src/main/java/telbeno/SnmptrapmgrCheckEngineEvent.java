package telbeno;

import java.util.EventObject;

/**
 * Fired when a packet from a remote SNMP engine is checked.
 */
public class SnmptrapmgrCheckEngineEvent extends EventObject {


  /**
   * The Engine Id of the SNMP engine we are trying to communicate with.
   */
  public byte[] engineId = null;
  
  /**
   * The number of times the remote engine has been initialized or restarted.
   */
  public int engineBoots = 0;
  
  /**
   * The engine time of the remote engine.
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
  public String remoteAddress = null;
  
  /**
   * The port from which we received the packet.
   */
  public int remotePort = 0;
  
  /**
   * Indicates whether the engine is new.
   */
  public boolean isNew = false;
  
  /**
   * Indicates whether or not the packet will be processed.
   */
  public boolean accept = false;
  

  /**
   * accept starts at the caller's value and is the only field copied back after the listener
   * returns. Other fields are one-way.
   */
  SnmptrapmgrCheckEngineEvent(Object source) {
    super(source);
  }
}
