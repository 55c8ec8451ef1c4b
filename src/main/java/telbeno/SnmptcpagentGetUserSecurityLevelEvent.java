/*
 * Pairs a user name and engine id with a security level field that starts at zero.
 */
package telbeno;

public class SnmptcpagentGetUserSecurityLevelEvent extends java.util.EventObject {
  public String user = null;
  public byte[] engineId = null;
  public int securityLevel = 0;

  SnmptcpagentGetUserSecurityLevelEvent(Object source) {
    super(source);
  }

}
