/*
 * Event for one inform request from a source address and port. respond starts false, and the error
 * fields start at zero or null, all public and writable.
 */
package telbeno;

import java.util.EventObject;

public class SnmptrapmgrInformRequestEvent extends EventObject
{
  public int requestId = 0;
  public int SNMPVersion = 0;
  public String community = null;
  public String user = null;
  public int securityLevel = 0;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorIndex = 0;
  public int errorStatus = 0;
  public String errorDescription = null;
  public boolean respond = false;

  SnmptrapmgrInformRequestEvent(Object source) {
      super(source);
  }


}
