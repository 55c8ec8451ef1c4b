/*
 * Reports a connection's remote address and port with a status code and description, starting as
 * null or zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcpagentConnectedEvent extends EventObject {

  public String remoteAddress;
  public int remotePort;
  public int statusCode;
  public String description;

  SnmptcpagentConnectedEvent(Object source) {
    super(source);
    remoteAddress = null;
    remotePort = 0;
    statusCode = 0;
    description = null;
  }

}
