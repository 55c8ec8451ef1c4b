/*
 * Wraps a NativeNamespace handle that holds a namespace prefix and URI, with getters and setters
 * that forward to the handle.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.NativeNamespace;

public class XMLNamespace implements Cloneable
{
  private NativeNamespace handle = null;

  public XMLNamespace()
  {
    handle = new NativeNamespace();
  }
  public XMLNamespace(String prefix,String uri)
  {
    // Builds the handle directly from the given prefix and URI.
    handle = new NativeNamespace(prefix, uri);
  }
  /**
   * Stores the given handle as is, for XMLNamespaceList.wrapNamespace.
   */
  XMLNamespace(NativeNamespace handle1)
  {
    handle = handle1;
  }

  NativeNamespace getHandle() {
    return handle;
  }

  public String getPrefix() { return handle.getPrefix(); }
  public void setPrefix(String prefix)
  throws TelteTixException
  {
    // Engine failures surface as TelteTixException, as they do in setURI.
    try {
      handle.setPrefix(prefix);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getURI() { return handle.getURI(); }
  public void setURI(String uri)
  throws TelteTixException
  {
    try {
      handle.setURI(uri);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The copy wraps the handle's clone, so changes made through it reach the cloned handle rather
   * than this one.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return new XMLNamespace((NativeNamespace) handle.clone());
  }
}
