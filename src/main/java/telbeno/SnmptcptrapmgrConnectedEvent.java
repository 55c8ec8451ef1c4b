package telbeno;

import java.util.EventObject;

/**
 * Only telbeno code can construct this. Strings start null and numbers 0.
 */
public class SnmptcptrapmgrConnectedEvent extends EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public int statusCode = 0;
  public String description = null;

  SnmptcptrapmgrConnectedEvent(Object source) {
    super(source);
  }

}
