/*
 * Holds a user's authentication protocol and password and encryption algorithm and password, all
 * as strings starting at null, unlike the integer protocol settings that the editors in this
 * package handle.
 */
package telbeno;

import java.util.EventObject;

public class SnmptcpagentCacheEntryEvent extends EventObject {

  public String user;
  public String authenticationProtocol;
  public String authenticationPassword;
  public String encryptionAlgorithm;
  public String encryptionPassword;

  SnmptcpagentCacheEntryEvent(Object source) {
    super(source);
    user = null;
    authenticationProtocol = null;
    authenticationPassword = null;
    encryptionAlgorithm = null;
    encryptionPassword = null;
  }

}
