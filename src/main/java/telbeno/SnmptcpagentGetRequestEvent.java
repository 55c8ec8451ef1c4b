/*
 * Describes a get request: its ids, version, community or user credentials, source address and
 * port, and error fields a listener may set.
 */
package telbeno;

public class SnmptcpagentGetRequestEvent extends java.util.EventObject {
  public int requestId = 0;
  public int messageId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorIndex = 0;
  public int errorStatus = 0;
  public String errorDescription = null;
  /**
   * Starts false and is writable.
   */
  public boolean respond = false;

  SnmptcpagentGetRequestEvent(Object source) {
    super(source);
  }

}
