/*
 * Carries connectionEvent text, a status code and a description; only telbeno code can construct
 * it.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  SnmptcptrapmgrConnectionStatusEvent(Object source) {
    super(source);
  }

}
