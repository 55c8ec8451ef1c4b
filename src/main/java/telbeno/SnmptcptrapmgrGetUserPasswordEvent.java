/*
 * Holds one password lookup for a user and engine id; only telbeno code constructs it, and
 * password starts null.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrGetUserPasswordEvent extends EventObject {
  public int passwordType = 0;
  public String user = null;
  public byte[] engineId = null;
  public String password = null;
  public int algorithm = 0;

  SnmptcptrapmgrGetUserPasswordEvent(Object source) {
    super(source);
  }

}
