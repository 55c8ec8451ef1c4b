package RalveVex;

/**
 * One relationship of a package part, as the Officedoc engine reads it.
 */
public class RelationshipCore implements Cloneable {

  String contentType = "";
  String id = "";
  String partName = "";
  String typeURI = "";

  public RelationshipCore() {
  }

  public String getContentType() {
    return contentType;
  }

  public String getId() {
    return id;
  }

  public String getPartName() {
    return partName;
  }

  public String getTypeURI() {
    return typeURI;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
