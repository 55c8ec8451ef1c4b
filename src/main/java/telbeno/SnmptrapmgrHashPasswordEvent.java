/*
 * Event holding a password and authAlgorithm, with hash null until assigned.
 */
package telbeno;

import java.util.EventObject;

public class SnmptrapmgrHashPasswordEvent extends EventObject
{
  public String password = null;
  public int authAlgorithm = 0;
  public String hash = null;

  SnmptrapmgrHashPasswordEvent(Object source) {
      super(source);
  }


}
