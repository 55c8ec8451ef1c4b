/*
 * Delivers a trap's request id, SNMP version, community, user, security level, trap OID, timestamp
 * as a long, and sender to listeners. All fields start as null or zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrTrapEvent extends EventObject {

  public int requestId;
  public int SNMPVersion;
  public String community;
  public String user;
  public int securityLevel;
  public String trapOID;
  public long timeStamp;
  public String sourceAddress;
  public int sourcePort;

  SnmpmgrTrapEvent(Object source) {
    super(source);
    requestId = 0;
    SNMPVersion = 0;
    community = null;
    user = null;
    securityLevel = 0;
    trapOID = null;
    timeStamp = 0;
    sourceAddress = null;
    sourcePort = 0;
  }

}
