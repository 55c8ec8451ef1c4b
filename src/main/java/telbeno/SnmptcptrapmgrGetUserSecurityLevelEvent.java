package telbeno;

import java.util.EventObject;

/**
 * Only telbeno code constructs this. securityLevel starts at 0.
 */
public class SnmptcptrapmgrGetUserSecurityLevelEvent extends EventObject {
  public String user = null;
  public byte[] engineId = null;
  public int securityLevel = 0;

  SnmptcptrapmgrGetUserSecurityLevelEvent(Object source) {
    super(source);
  }

}
