/*
 * Passes an engine's id, boots and time, the user, the security level and the sender's address and
 * port to listeners, with a respond flag. Every field begins as null, zero or false.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrDiscoveryRequestEvent extends EventObject {

  public byte[] engineId;
  public int engineBoots;
  public int engineTime;
  public String user;
  public int securityLevel;
  public String sourceAddress;
  public int sourcePort;
  public boolean respond;

  SnmpmgrDiscoveryRequestEvent(Object source) {
    super(source);
    engineId = null;
    engineBoots = 0;
    engineTime = 0;
    user = null;
    securityLevel = 0;
    sourceAddress = null;
    sourcePort = 0;
    respond = false;
  }

}
