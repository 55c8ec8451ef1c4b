/*
 * Carries an error code and description to listeners, starting at zero and null.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrErrorEvent extends EventObject {

  public int errorCode;
  public String description;

  SnmpmgrErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }

}
