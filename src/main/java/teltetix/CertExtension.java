package teltetix;

import PridaRix.CertExtensionImpl;

/**
 * Public wrapper around CertExtensionImpl; every getter delegates to it.
 */
public class CertExtension
  implements Cloneable
{
  private CertExtensionImpl impl = null;

  public CertExtension(String oid, byte[] value, boolean critical) {
    // The value is copied so later changes to the caller's array do not reach the extension; null
    // stays null.
    this.impl = new CertExtensionImpl(oid, value != null ? value.clone() : null, critical);
  }

  /**
   * Wraps without copying, so this wrapper and the list that supplied impl share one object.
   */
  CertExtension(CertExtensionImpl impl) {
    this.impl = impl;
  } 

  CertExtensionImpl getImpl() {
    return this.impl;
  }


  public boolean getCritical() {
    return this.impl.getCritical();
  } 

  public String getOID() {
    return this.impl.getOID();
  } 

  public byte[] getValue() {
    return this.impl.getValue();
  } 


  public Object clone() throws CloneNotSupportedException {
    // Wraps a clone of the backing data instead of sharing this one's.
    return new CertExtension((CertExtensionImpl) impl.clone());
  }
}
