/*
 * Wraps a NativeElement handle and exposes its name, namespace, prefix and XText as read-only
 * properties. The package-private constructor and getHandle let XMLElementList move between
 * handles and wrappers.
 */
package teltetix;

import PridaRix.NativeElement;

public class XMLElement implements Cloneable
{
  private NativeElement handle = null;

  public XMLElement()
  {
    handle = new NativeElement();
  }
  XMLElement(NativeElement handle1)
  {
    handle = handle1;
  }
  
  
  NativeElement getHandle() {
    return handle;
  }

  public String getName() { return handle.getName(); }
  public String getNamespace() { return handle.getNamespace(); }
  public String getPrefix() { return handle.getPrefix(); }
  public String getXText() { return handle.getXText(); }


  /**
   * The copy holds the handle's clone, not this wrapper's handle.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return new XMLElement((NativeElement) handle.clone());
  }
}
