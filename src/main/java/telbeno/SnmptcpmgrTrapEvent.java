package telbeno;

import java.util.EventObject;

/**
 * The trap event is fired when a trap is received.
 */
public class SnmptcpmgrTrapEvent extends EventObject {

  public int requestId;
  /**
   * The request id.
   */

  public int SNMPVersion;
  /**
   * The SNMP version used by the sender of the message.
   */

  public String community;
  /**
   * The community used by the SNMP entity sending the trap.
   * This is usually present only if using SNMP V1, or V2C.
   */

  public String user;
  /**
   * The user name being used by the SNMP entity sending the trap.
   * This is usually present only if using SNMP V3.
   */

  public int securityLevel;
  /**
   * The security level used.
   * This is usually present only if using SNMP V3.
   */

  public String trapOID;
  /**
   * The OID of the trap.
   */

  public long timeStamp;
  /**
   * The timestamp sent with this trap.
   */

  public String sourceAddress;
  /**
   * The source address for the entity sending the trap.
   */

  public int sourcePort;
  /**
   * The source port for the entity sending the trap.
   */

  /**
   * Creates a new SnmptcpmgrTrapEvent event.
   */
  SnmptcpmgrTrapEvent(Object source) {
    super(source);
    requestId = 0;
    // SNMPVersion starts at 0, outside the versions the other message events list as 1 to 3.
    SNMPVersion = 0;
    // community and user both start null; which one is filled depends on the sender's SNMP
    // version.
    community = null;
    user = null;
    securityLevel = 0;
    trapOID = null;
    // timeStamp is a long, unlike the int fields here, so it is reset with 0L.
    timeStamp = 0L;
    sourceAddress = null;
    sourcePort = 0;
  } 

}
