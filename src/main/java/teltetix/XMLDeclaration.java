/*
 * Wraps a NativeDeclaration handle that holds an XML declaration's version, encoding and
 * standalone flag. Each getter and setter forwards to the handle.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.NativeDeclaration;

public class XMLDeclaration implements Cloneable
{
  private NativeDeclaration handle = null;

  public XMLDeclaration()
  {
    handle = new NativeDeclaration();
  }
  /**
   * Builds the handle directly from the three given values.
   */
  public XMLDeclaration(String version, String encoding, boolean standalone)
  {
    handle = new NativeDeclaration(version, encoding, standalone);
  }
  /**
   * Stores the given handle as is; XMLDeclarationList.wrapDeclaration uses this constructor, and
   * getHandle gives the handle back.
   */
  XMLDeclaration(NativeDeclaration handle1)
  {
    handle = handle1;
  }
  
  
  NativeDeclaration getHandle() {
    return handle;
  }

  public String getEncoding() { return handle.getEncoding(); }
  public void setEncoding(String encoding)
  throws TelteTixException
  {
    // Engine failures surface as TelteTixException; the same holds for the other setters.
    try {
      handle.setEncoding(encoding);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public boolean getStandalone() { return handle.getStandalone(); }
  public void setStandalone(boolean standalone)
  throws TelteTixException
  {
    try {
      handle.setStandalone(standalone);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getVersion() { return handle.getVersion(); }
  public void setVersion(String version)
  throws TelteTixException
  {
    try {
      handle.setVersion(version);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The copy wraps the handle's clone, so setters called on the copy act on that cloned handle
   * rather than on this one.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return new XMLDeclaration((NativeDeclaration) handle.clone());
  }
}
