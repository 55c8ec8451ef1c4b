/*
 * Callback set for Certmgr: each method matches one fire* method there, and one registered
 * listener receives all five kinds of event.
 */
package telbeno;

import java.util.EventListener;

public interface CertmgrEventListener extends EventListener {
  public void certChain(CertmgrCertChainEvent e);
  public void certList(CertmgrCertListEvent e);
  public void error(CertmgrErrorEvent e);
  public void keyList(CertmgrKeyListEvent e);
  public void storeList(CertmgrStoreListEvent e);
}
