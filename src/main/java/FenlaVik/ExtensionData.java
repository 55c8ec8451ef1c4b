package FenlaVik;

/**
 * One certificate extension: its OID, its DER value and whether it is critical.
 */
public class ExtensionData implements Cloneable {

  private String oid = "";
  private byte[] value = null;
  private boolean critical = false;

  public ExtensionData(String oid, byte[] value, boolean critical) {
    this.oid = oid;
    this.value = value;
    this.critical = critical;
  }

  public boolean getCritical() {
    return critical;
  }

  public String getOID() {
    return oid;
  }

  public byte[] getValue() {
    return value;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
