/*
 * Holds one LDAP attribute as a type name, a value kept as raw bytes, and an integer modification
 * operation. The three-argument constructor turns a string value into bytes using the platform
 * default charset, and the others leave unset fields at empty defaults. A clone is shallow, so a
 * clone and its original share one value array.
 */
package PridaRix;

/**
 * One LDAP attribute value: type, value bytes and modification operation.
 */
public class LDAPAttributeData implements Cloneable {

  private String attributeType = "";
  /**
   * Starts empty rather than null. However, the string constructors store null here when given a
   * null value.
   */
  private byte[] value = new byte[0];
  private int modOp = 0;

  public LDAPAttributeData() {
  }

  public LDAPAttributeData(String attributeType) {
    this.attributeType = attributeType;
  }

  public LDAPAttributeData(String attributeType, String value) {
    this(attributeType, value, 0);
  }

  public LDAPAttributeData(String attributeType, String value, int modOp) {
    this.attributeType = attributeType;
    // String.getBytes() with no argument uses the platform default charset. The same text can
    // therefore give different bytes on machines with different defaults.
    this.value = value == null ? null : value.getBytes();
    this.modOp = modOp;
  }

  public String getAttributeType() { return attributeType; }
  public void setAttributeType(String v) throws EngineException { attributeType = v; }
  public int getModOp() { return modOp; }
  public void setModOp(int v) throws EngineException { modOp = v; }
  public byte[] getValue() { return value; }
  public void setValue(byte[] v) throws EngineException { value = v; }

  public void setValue(byte[] v, int offset, int length) throws EngineException {
    // Stores whatever ByteUtil.slice returns for the given offset and length, in place of the
    // whole array.
    value = ByteUtil.slice(v, offset, length);
  }

  @Override
  public Object clone() {
    try {
      // Object.clone copies field references, so the value array is not duplicated.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
