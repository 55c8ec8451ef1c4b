/*
 * Carries a report's request id, SNMP version, community, user, security level and sender, plus an
 * error index, status and description. It matches the response event field for field, and every
 * field starts as null or zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrReportEvent extends EventObject {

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

  SnmpmgrReportEvent(Object source) {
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
