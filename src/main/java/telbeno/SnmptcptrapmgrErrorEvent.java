/*
 * Carries an errorCode and description to the error callback; they start 0 and null.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  SnmptcptrapmgrErrorEvent(Object source) {
    super(source);
  }

}
