/*
 * Event object carrying a connection event name, a numeric status code and its description text.
 */
package telbeno;

public class SnmptcpagentConnectionStatusEvent extends java.util.EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  SnmptcpagentConnectionStatusEvent(Object source) {
    super(source);
  }

}
