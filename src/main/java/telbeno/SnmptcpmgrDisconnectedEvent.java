package telbeno;

public class SnmptcpmgrDisconnectedEvent extends java.util.EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public int statusCode = 0;
  public String description = null;

  /**
   * Package-private constructor: only classes in this package can create the event.
   */
  SnmptcpmgrDisconnectedEvent(Object source) {
    super(source);
  }

}
