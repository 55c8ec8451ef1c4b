/*
 * Carries a response's request id, SNMP version, community, user, security level and sender
 * address and port, with an error index, status and description. Fields start as null or zero, and
 * there is no respond flag.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrResponseEvent extends EventObject {

  public int requestId;
  public int SNMPVersion;
  public String community;
  public String user;
  public int securityLevel;
  public String sourceAddress;
  public int sourcePort;
  public int errorIndex;
  public int errorStatus;
  public String errorDescription;

  SnmpmgrResponseEvent(Object source) {
    super(source);
    requestId = 0;
    SNMPVersion = 0;
    community = null;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
    errorIndex = 0;
    errorStatus = 0;
    errorDescription = null;
  }

}
