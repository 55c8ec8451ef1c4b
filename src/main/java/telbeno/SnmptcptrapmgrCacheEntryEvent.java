package telbeno;

import java.util.EventObject;

/**
 * The constructor is package-private, so only telbeno code creates these. The public fields
 * start null or 0.
 */
public class SnmptcptrapmgrCacheEntryEvent extends EventObject {
  public byte[] engineId = null;
  public int engineBoots = 0;
  public int engineTime = 0;
  public String user = null;
  public String authenticationProtocol = null;
  public String authenticationPassword = null;
  public String encryptionAlgorithm = null;
  public String encryptionPassword = null;

  SnmptcptrapmgrCacheEntryEvent(Object source) {
    super(source);
  }

}
