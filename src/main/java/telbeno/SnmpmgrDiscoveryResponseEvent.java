/*
 * Holds the engine id, boots and time, the user, the security level and the sender of a discovery
 * reply. Unlike the request event it has no respond flag, and its fields start as null or zero.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrDiscoveryResponseEvent extends EventObject {

  public byte[] engineId;
  public int engineBoots;
  public int engineTime;
  public String user;
  public int securityLevel;
  public String sourceAddress;
  public int sourcePort;

  SnmpmgrDiscoveryResponseEvent(Object source) {
    super(source);
    engineId = null;
    engineBoots = 0;
    engineTime = 0;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
  }

}
