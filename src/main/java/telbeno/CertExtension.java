package telbeno;

import SyveLin.CertificateRecord;

/**
 * Public wrapper around one extension of a CertificateRecord; every getter delegates to it.
 */
public class CertExtension
  implements Cloneable
{
  private CertificateRecord.Extension impl = null;

  public CertExtension(String oid, byte[] value, boolean critical) {
    // The value is copied so later changes to the caller's array do not reach the extension; null
    // stays null.
    this.impl = new CertificateRecord.Extension(oid, value != null ? value.clone() : null, critical);
  }

  /**
   * Wraps without copying, so this wrapper and the list that supplied impl share one object.
   */
  CertExtension(CertificateRecord.Extension impl) {
    this.impl = impl;
  }

  CertificateRecord.Extension getRecord() {
    return this.impl;
  }


  public boolean getCritical() {
    return this.impl.critical;
  }

  public String getOID() {
    return this.impl.oid;
  }

  public byte[] getValue() {
    return this.impl.value;
  }


  public Object clone() throws CloneNotSupportedException {
    // Wraps a clone of the backing data instead of sharing this one's.
    return new CertExtension((CertificateRecord.Extension) impl.clone());
  }
}
