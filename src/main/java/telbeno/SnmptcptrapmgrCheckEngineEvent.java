/*
 * Carries one engine check to a listener's checkEngine method; the package-private constructor
 * limits creation to telbeno code, and fields start null, 0 or false.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcptrapmgrCheckEngineEvent extends EventObject {
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public int securityLevel = 0;
  public String remoteAddress = null;
  public int remotePort = 0;
  public boolean isNew = false;
  /**
   * accept starts false, so a listener that never sets it leaves it false.
   */
  public boolean accept = false;

  SnmptcptrapmgrCheckEngineEvent(Object source) {
    super(source);
  }

}
