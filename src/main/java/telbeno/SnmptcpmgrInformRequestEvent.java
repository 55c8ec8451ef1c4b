package telbeno;

import java.util.EventObject;

/**
 * The informRequest event is fired when an inform request is received.
 */
public class SnmptcpmgrInformRequestEvent extends EventObject {

  public int requestId;
  /**
   * Request id.
   */

  public int SNMPVersion;
  /**
   * SNMP version used.
   * Possible Values are:
   * <ul>
   * <li/>snmpverV1 (1)
   * <li/>snmpverV2c (2)
   * <li/>snmpverV3 (3) 
   * </ul>
   */

  public String community;
  /**
   * The community used by the SNMP entity sending the inform request.
   * This is usually present only if using SNMP V1, or V2C.
   */

  public String user;
  /**
   * The user name used by the SNMP entity sending the request.
   * This is usually present only if using SNMP V3.
   */

  public int securityLevel;
  /**
   * The security level used by the SNMP entity sending the request.
   * This is usually present only if using SNMP V3.
   */

  public String sourceAddress;
  /**
   * The source address for the entity sending the inform request.
   */

  public int sourcePort;
  /**
   * The source port for the entity sending the inform request.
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

  public boolean respond;
  /**
   * Whether a response to the inform request is sent automatically.
   */

  /**
   * Creates a new SnmptcpmgrInformRequestEvent event.
   */
  SnmptcpmgrInformRequestEvent(Object source) {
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
    errorIndex = 0;
    errorStatus = 0;
    errorDescription = null;
    // respond starts false here; a handler may change it to control the automatic reply.
    respond = false;
  } 

}
