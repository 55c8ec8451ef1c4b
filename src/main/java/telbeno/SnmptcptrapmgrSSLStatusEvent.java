/*
 * Carries a status message with the peer address and port; only telbeno code can construct it.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrSSLStatusEvent extends EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public String message = null;

  SnmptcptrapmgrSSLStatusEvent(Object source) {
    super(source);
  }

}
