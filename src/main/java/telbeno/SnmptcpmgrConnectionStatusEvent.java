package telbeno;

/**
 * Fields start null or zero until the creating code fills them.
 */
public class SnmptcpmgrConnectionStatusEvent extends java.util.EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  SnmptcpmgrConnectionStatusEvent(Object source) {
    super(source);
  }

}
