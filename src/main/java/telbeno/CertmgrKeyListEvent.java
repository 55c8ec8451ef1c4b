package telbeno;

import java.util.EventObject;

/**
 * Payload for keyList. Certmgr.fireKeyList fills all fields before dispatch.
 */
public class CertmgrKeyListEvent extends EventObject {
  /** The name of the container used to store the key. */
  public String keyContainer = null;
  /** The type of key. */
  public int keyType = 0;
  /** The algorithm of the key. */
  public String algId = null;
  /** The length of the key. */
  public int keyLen = 0;

  CertmgrKeyListEvent(Object source) {
    super(source);
  }
}
