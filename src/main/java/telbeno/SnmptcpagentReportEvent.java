/*
 * Report details: request id, version, community or user, security level, source and error fields;
 * unlike the request events, it has no messageId or respond field.
 */
package telbeno;

public class SnmptcpagentReportEvent extends java.util.EventObject {
  public int requestId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorIndex = 0;
  public int errorStatus = 0;
  public String errorDescription = null;

  SnmptcpagentReportEvent(Object source) {
    super(source);
  }

}
