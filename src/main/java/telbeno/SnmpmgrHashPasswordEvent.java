/*
 * Holds a password, an authentication algorithm number and a hash field, all starting as null or
 * zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrHashPasswordEvent extends EventObject {

  public String password;
  public int authAlgorithm;
  public String hash;

  SnmpmgrHashPasswordEvent(Object source) {
    super(source);
    password = null;
    authAlgorithm = 0;
    hash = null;
  }

}
