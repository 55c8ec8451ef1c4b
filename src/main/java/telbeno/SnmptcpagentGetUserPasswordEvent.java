/*
 * Carries a password type, a user, an algorithm code and a password field that starts null.
 */
package telbeno;

public class SnmptcpagentGetUserPasswordEvent extends java.util.EventObject {
  public int passwordType = 0;
  public String user = null;
  public String password = null;
  public int algorithm = 0;

  SnmptcpagentGetUserPasswordEvent(Object source) {
    super(source);
  }

}
