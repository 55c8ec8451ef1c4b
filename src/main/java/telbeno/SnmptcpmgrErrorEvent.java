package telbeno;

import java.util.EventObject;

/**
 * The error event is fired in case of exceptional conditions.
 */
public class SnmptcpmgrErrorEvent extends EventObject {

  public int errorCode;
  /**
   * The error code.
   */

  public String description;
  /**
   * String describing the error.
   */

  /**
   * Creates a new SnmptcpmgrErrorEvent event.
   */
  SnmptcpmgrErrorEvent(Object source) {
    // errorCode starts at 0 and description at null until the component fills them in.
    super(source);
    errorCode = 0;
    description = null;
  } 

}
