/*
 * Groups one inform request's id, SNMP version, credentials, source address and port, and error
 * fields for the informRequest callback.
 */
package telbeno;

import java.util.EventObject;

/**
 * The constructor is package-private, so only telbeno code creates these events.
 */
public class SnmptcptrapmgrInformRequestEvent extends EventObject {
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
  /**
   * respond starts false, so a listener that never sets it leaves it false.
   */
  public boolean respond = false;

  SnmptcptrapmgrInformRequestEvent(Object source) {
    super(source);
  }

}
