/*
 * Describes a get-bulk request: its ids, version, community or user, security level and source,
 * the nonRepeaters and maxRepetitions counts, and writable error fields.
 */
package telbeno;

public class SnmptcpagentGetBulkRequestEvent extends java.util.EventObject {
  public int requestId = 0;
  public int messageId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int nonRepeaters = 0;
  public int maxRepetitions = 0;
  public int errorIndex = 0;
  public int errorStatus = 0;
  public String errorDescription = null;
  /**
   * Public and starts false, so listeners may set it.
   */
  public boolean respond = false;

  SnmptcpagentGetBulkRequestEvent(Object source) {
    super(source);
  }

}
