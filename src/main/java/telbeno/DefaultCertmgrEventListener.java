/*
 * No-op CertmgrEventListener, so a subclass needs to override only the callbacks it uses.
 */
package telbeno;

public class DefaultCertmgrEventListener implements CertmgrEventListener {
  public void certChain(CertmgrCertChainEvent e) {}
  public void certList(CertmgrCertListEvent e) {}
  public void error(CertmgrErrorEvent e) {}
  public void keyList(CertmgrKeyListEvent e) {}
  public void storeList(CertmgrStoreListEvent e) {}
}
