/*
 * Passes a status message along with the remote address and port.
 */
package telbeno;

public class SnmptcpagentSSLStatusEvent extends java.util.EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public String message = null;

  SnmptcpagentSSLStatusEvent(Object source) {
    super(source);
  }

}
