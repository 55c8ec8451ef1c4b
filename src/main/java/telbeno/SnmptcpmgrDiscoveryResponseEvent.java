package telbeno;

import java.util.EventObject;

/*
  The discoveryResponse event is fired when a discovered SNMP entity responds.
 */
public class SnmptcpmgrDiscoveryResponseEvent extends EventObject {

  /**
   * The engine ID is raw bytes, not text; compare two IDs with Arrays.equals rather than ==.
   */
  public byte[] engineId;
  /*
   Contains the Engine ID received from the discovered SNMP entity.
  */

  public int engineBoots;
  /*
   The number of times the discovered SNMP entity has been rebooted or reinitialized
   while the entity's engine ID has remained the same.
  */

  public int engineTime;
  /*
   The number of seconds since the discovered SNMP entity last incremented its
   engineBoots value.
  */

  public String user;
  /*
   Contains the User sent to the discovered entity.
  */

  public int securityLevel;
  /*
   Contains the security level sent to the discovered SNMP entity.
  */

  public String sourceAddress;
  /*
   Contains the address of the discovered SNMP entity.
  */

  public int sourcePort;
  /*
   Contains the port of the discovered SNMP entity.
  */


  /**
    Creates a new SnmptcpmgrDiscoveryResponseEvent.
  */
  SnmptcpmgrDiscoveryResponseEvent(Object source) {
    // Every field starts at null or zero, so a handler cannot tell an unset counter or port from a
    // real zero.
    super(source);
    engineId = null;
    engineBoots = 0;
    engineTime = 0;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
  } 

}
