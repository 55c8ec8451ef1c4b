package RalveVex;

/**
 * One core, extended or custom property of a package, as the Officedoc engine reads it.
 */
public class PackagePropertyData implements Cloneable {

  String dataType = "";
  String name = "";
  String namespace = "";
  String propId = "";
  String propSet = "";
  String value = "";

  public PackagePropertyData() {
  }

  public String getDataType() {
    return dataType;
  }

  public String getName() {
    return name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getPropId() {
    return propId;
  }

  public String getPropSet() {
    return propSet;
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
