/*
 * Holds one certificate extension as given to the constructor, with no checks. clone is a shallow
 * field copy, so the clone shares the value array.
 */
package PridaRix;

/**
 * One certificate extension: OID, value and the critical flag.
 */
public class CertExtensionImpl implements Cloneable {

  private String OID = "";
  private byte[] value = null;
  private boolean critical = false;

  public CertExtensionImpl(String OID, byte[] value, boolean critical) {
    this.OID = OID;
    this.value = value;
    this.critical = critical;
  }

  public String getOID() { return OID; }
  public byte[] getValue() { return value; }
  public boolean getCritical() { return critical; }

  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
