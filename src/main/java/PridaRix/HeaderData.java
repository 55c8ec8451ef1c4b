package PridaRix;

/**
 * One header line: field and value.
 */
public class HeaderData implements Cloneable, java.io.Serializable {

  private String field = "";
  private String value = "";

  public HeaderData() {
  }

  public HeaderData(String field, String value) {
    this.field = field;
    this.value = value;
  }

  public String getField() { return field; }
  public void setField(String v) throws EngineException { field = v; }
  public String getValue() { return value; }
  public void setValue(String v) throws EngineException { value = v; }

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
