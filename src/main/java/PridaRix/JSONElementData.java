package PridaRix;

/**
 * One JSON element: name, value text and type.
 */
public class JSONElementData implements Cloneable {

  private String name = "";
  private String value = "";
  private int elementType = 0;

  public JSONElementData() {
  }

  public JSONElementData(String name, String value, int elementType) {
    this.name = name;
    this.value = value;
    this.elementType = elementType;
  }

  public String getName() { return name; }
  public void setName(String v) throws EngineException { name = v; }
  public String getValue() { return value; }
  public void setValue(String v) throws EngineException { value = v; }
  public int getElementType() { return elementType; }
  public void setElementType(int v) throws EngineException { elementType = v; }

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
