/*
 * Delivers an error code and its description text to listeners.
 */
package telbeno;

public class SnmptcpagentErrorEvent extends java.util.EventObject {
  public int errorCode = 0;
  public String description = null;

  SnmptcpagentErrorEvent(Object source) {
    super(source);
  }

}
