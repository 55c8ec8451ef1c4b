/*
 * Event whose public fields a listener can read and set. Strings and the array start null, and the
 * numeric fields start at zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmptrapmgrGetUserPasswordEvent extends EventObject
{
  public int passwordType = 0;
  public String user = null;
  public byte[] engineId = null;
  public String password = null;
  public int algorithm = 0;

  SnmptrapmgrGetUserPasswordEvent(Object source) {
      super(source);
  }


}
