package telbeno;

import java.util.EventObject;

/**
 * Fired for each cache entry when the cache is shown.
 */
public class SnmptrapmgrCacheEntryEvent extends EventObject {


  /**
   * The Engine Id associated with this user.
   */
  public byte[] engineId = null;
  
  /**
   * The number of times the engine has been initialized or restarted.
   */
  public int engineBoots = 0;
  
  /**
   * The engine time.
   */
  public int engineTime = 0;
  
  /**
   * The user name.
   */
  public String user = null;
  
  /**
   * The authentication protocol used by this user.
   */
  public String authenticationProtocol = null;
  
  /**
   * The hashed authentication password.
   */
  public String authenticationPassword = null;
  
  /**
   * The encryption algorithm used by this user.
   */
  public String encryptionAlgorithm = null;
  
  /**
   * The hashed password used for encryption.
   */
  public String encryptionPassword = null;
  

  /**
   * Filled by fireCacheEntry. No field is read back, so changes made by a listener have no effect.
   */
  SnmptrapmgrCacheEntryEvent(Object source) {
    super(source);
  }
}
