package FenlaVik;

/**
 * One property of a PowerShell output object: its name, its type name and its value as text.
 */
public class PSPropertyImpl implements Cloneable {

  private String name = "";
  private String type = "";
  private String value = "";

  public PSPropertyImpl(String name, String type, String value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getValue() {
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
