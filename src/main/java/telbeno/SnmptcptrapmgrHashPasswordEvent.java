/*
 * Carries a password and authAlgorithm for hashing; hash starts null, and only telbeno code
 * creates the event.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrHashPasswordEvent extends EventObject {
  public String password = null;
  public int authAlgorithm = 0;
  public String hash = null;

  SnmptcptrapmgrHashPasswordEvent(Object source) {
    super(source);
  }

}
