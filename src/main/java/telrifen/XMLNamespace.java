/*
 * Holds one XMLNamespaceData record and lets callers read and change its prefix and URI through
 * it; the wrapper keeps no other state. XMLNamespaceList moves between wrappers and records
 * through the package-private constructor and getNamespace.
 */
package telrifen;

import RalveVex.CoreException;
import RalveVex.XMLNamespaceData;

/**
 * Prefix and URI are editable. Failures from the data layer surface as TelriFenException.
 */
public class XMLNamespace implements Cloneable {

  //constructor
  public XMLNamespace() {
    namespace = new XMLNamespaceData();
  }

  /**
   * Prefix and URI go straight to the record's constructor, with no check at this level.
   */
  public XMLNamespace(String prefix, String uri) {
    namespace = new XMLNamespaceData(prefix, uri);
  }

  XMLNamespace(XMLNamespaceData instance) {
    namespace = instance;
  }

  XMLNamespaceData getNamespace() {
    return namespace;
  }

  public String getPrefix() {
    return namespace.getPrefix();
  }

  public void setPrefix(final String value) throws TelriFenException {
    try {
      namespace.setPrefix(value);
    }
    catch (CoreException e) {
      // Converts CoreException so callers only ever see TelriFenException.
      throw new TelriFenException(e);
    }
  }

  public String getURI() {
    return namespace.getURI();
  }

  public void setURI(final String value) throws TelriFenException {
    try {
      namespace.setURI(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The copy wraps a cloned record, so setting its prefix or URI acts on that record and not on
   * this object's, to the extent XMLNamespaceData.clone separates them.
   */
  public Object clone() throws CloneNotSupportedException {
    return new XMLNamespace((XMLNamespaceData) namespace.clone());
  }

  private XMLNamespaceData namespace = null;

}
