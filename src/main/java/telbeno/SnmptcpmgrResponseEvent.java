package telbeno;

import java.util.EventObject;

/**
 * The response event is fired when a response message is received.
 */
public class SnmptcpmgrResponseEvent extends EventObject {

  public int requestId;
  /**
   * The request id.
   */

  public int SNMPVersion;
  /**
   * The SNMP version used.
   * Possible Values are:
   * <ul>
   * <li/>snmpverV1 (1)
   * <li/>snmpverV2c (2)
   * <li/>snmpverV3 (3) 
   * </ul>
   */

  public String community;
  /**
   * The community used by the SNMP entity sending the response.
   * This is usually present only if using SNMP V1, or V2C.
   */

  public String user;
  /**
   * The user name being used by the SNMP entity sending the response.
   * This is usually present only if using SNMP V3.
   */

  public int securityLevel;
  /**
   * The security level used.
   * This is usually present only if using SNMP V3.
   */

  public String sourceAddress;
  /**
   * The source address for the entity sending the response.
   */

  public int sourcePort;
  /**
   * The source port for the entity sending the response.
   */

  public int errorIndex;
  /**
   * An index into the varslist that can be used to identify a specific variable.
   */

  public int errorStatus;
  /**
   * A generic error code.
   */

  public String errorDescription;
  /**
   * A human readable description of the errorStatus code.
   */

  /**
   * Creates a new SnmptcpmgrResponseEvent event.
   */
  SnmptcpmgrResponseEvent(Object source) {
    // SNMPVersion starts at 0, which matches none of the documented values 1 to 3.
    super(source);
    requestId = 0;
    SNMPVersion = 0;
    // community and user both start null; which one is filled depends on the sender's SNMP
    // version.
    community = null;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
    // errorIndex and errorStatus start at 0, and errorDescription at null, until filled from the
    // response.
    errorIndex = 0;
    errorStatus = 0;
    errorDescription = null;
  } 

}
