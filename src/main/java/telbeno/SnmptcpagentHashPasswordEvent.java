/*
 * Carries a password and an auth algorithm code, with a hash field that starts null.
 */
package telbeno;

public class SnmptcpagentHashPasswordEvent extends java.util.EventObject {
  public String password = null;
  public int authAlgorithm = 0;
  public String hash = null;

  SnmptcpagentHashPasswordEvent(Object source) {
    super(source);
  }

}
