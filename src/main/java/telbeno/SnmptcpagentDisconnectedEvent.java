/*
 * Reports a disconnection with the remote address and port, a status code and its description.
 */
package telbeno;

public class SnmptcpagentDisconnectedEvent extends java.util.EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public int statusCode = 0;
  public String description = null;

  SnmptcpagentDisconnectedEvent(Object source) {
    super(source);
  }

}
