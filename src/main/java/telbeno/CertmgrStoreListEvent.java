package telbeno;

import java.util.EventObject;

/**
 * Payload for storeList. Certmgr.fireStoreList sets certStore before dispatch.
 */
public class CertmgrStoreListEvent extends EventObject {
  /** The name of the certificate store. */
  public String certStore = null;

  CertmgrStoreListEvent(Object source) {
    super(source);
  }
}
