package RalveVex;

/**
 * One entry of a package's [Content_Types].xml: a default (by extension) or an override (by part name).
 */
public class ContentTypeData implements Cloneable {

  boolean override = false;
  String mediaType = "";
  String target = "";

  public ContentTypeData() {
  }

  public boolean isOverride() {
    return override;
  }

  public String getMediaType() {
    return mediaType;
  }

  public String getTarget() {
    return target;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
