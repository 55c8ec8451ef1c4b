package telbeno;

/**
 * Fields start null or zero until the creating code fills them.
 */
public class SnmptcpmgrConnectedEvent extends java.util.EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public int statusCode = 0;
  public String description = null;

  SnmptcpmgrConnectedEvent(Object source) {
    super(source);
  }

}
