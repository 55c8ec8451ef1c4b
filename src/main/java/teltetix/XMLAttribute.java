/*
 * Wraps a NativeAttribute handle and exposes its name, namespace, prefix and value as read-only
 * properties. The list class uses the package-private constructor and getHandle to move between
 * wrappers and handles.
 */
package teltetix;

import PridaRix.NativeAttribute;

public class XMLAttribute implements Cloneable
{
  private NativeAttribute handle = null;
  public XMLAttribute()
  {
    handle = new NativeAttribute();
  }
  XMLAttribute(NativeAttribute handle1)
  {
    handle = handle1; 
  }
  
  NativeAttribute getHandle() {
    return handle;
  }

  public String getName() { return handle.getName(); }
  public String getNamespace() { return handle.getNamespace(); }
  public String getPrefix() { return handle.getPrefix(); }
  public String getValue() { return handle.getValue(); }


  /**
   * The copy wraps the handle's clone instead of this wrapper's own handle.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return new XMLAttribute((NativeAttribute) handle.clone());
  }
}
