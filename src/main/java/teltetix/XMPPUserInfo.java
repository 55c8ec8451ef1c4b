/*
 * Wraps a NativeUserInfo handle that holds one field name and its value, with getters and setters
 * that forward to the handle.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.NativeUserInfo;

public class XMPPUserInfo implements Cloneable
{
  private NativeUserInfo handle = null;

  public XMPPUserInfo()
  {
    handle = new NativeUserInfo();
  }
  /**
   * Builds the handle directly from the given field and value.
   */
  public XMPPUserInfo(String field,String value)
  {
    handle = new NativeUserInfo(field, value);
  }
  /**
   * Stores the given handle as is; XMPPUserInfoMap.wrapUserInfo relies on this constructor.
   */
  XMPPUserInfo(NativeUserInfo handle1)
  {
    handle = handle1;
  }

  NativeUserInfo getHandle() {
    return handle;
  }

  public String getField() { return handle.getField(); }
  public void setField(String field)
  throws TelteTixException
  {
    try {
      // Engine failures surface as TelteTixException, as they do in setValue.
      handle.setField(field);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getValue() { return handle.getValue(); }
  public void setValue(String value)
  throws TelteTixException
  {
    try {
      handle.setValue(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The copy wraps the handle's clone, so setters on it change the cloned handle rather than this
   * one.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return new XMPPUserInfo((NativeUserInfo) handle.clone());
  }
}
