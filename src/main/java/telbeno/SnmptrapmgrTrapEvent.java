/*
 * Event for one trap, holding its version, community or user, security level, trap OID, timestamp,
 * and its agent and source addresses and port as public fields.
 */
package telbeno;

import java.util.EventObject;

public class SnmptrapmgrTrapEvent extends EventObject
{
  public int requestId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String trapOID = null;
  public long timeStamp = 0;
  public String agentAddress = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  SnmptrapmgrTrapEvent(Object source) {
      super(source);
  }


}
