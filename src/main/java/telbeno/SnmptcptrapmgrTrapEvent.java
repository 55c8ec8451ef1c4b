/*
 * Bundles one trap's request id, version, credentials, trap OID, timestamp and addresses for the
 * trap callback.
 */
package telbeno;

import java.util.EventObject;

/**
 * Only telbeno code constructs this. Strings start null and numbers 0.
 */
public class SnmptcptrapmgrTrapEvent extends EventObject {
  public int requestId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String trapOID = null;
  /**
   * timeStamp is a long, unlike the int fields, so it can hold values beyond the int range.
   */
  public long timeStamp = 0;
  public String agentAddress = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  SnmptcptrapmgrTrapEvent(Object source) {
    super(source);
  }

}
