/*
 * Pairs a namespace prefix with its URI, both empty by default and settable later or through the
 * constructor; clone gives an independent copy because Object.clone copies both String fields,
 * which cannot change.
 */
package RalveVex;

/**
 * One namespace in scope of the element that the Officedoc engine's XPath selects.
 */
public class XMLNamespaceData implements Cloneable {

  String prefix = "";
  String uri = "";

  public XMLNamespaceData() {
  }

  public XMLNamespaceData(String prefix, String uri) {
    this.prefix = prefix;
    this.uri = uri;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String value) throws CoreException {
    prefix = value;
  }

  public String getURI() {
    return uri;
  }

  public void setURI(String value) throws CoreException {
    uri = value;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
