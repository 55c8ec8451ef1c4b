/*
 * Event pairing a user and engine ID with a securityLevel field that starts at zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmptrapmgrGetUserSecurityLevelEvent extends EventObject
{
  public String user = null;
  public byte[] engineId = null;
  public int securityLevel = 0;

  SnmptrapmgrGetUserSecurityLevelEvent(Object source) {
      super(source);
  }


}
