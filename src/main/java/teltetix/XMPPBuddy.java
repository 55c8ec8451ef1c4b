/*
 * Wraps a NativeBuddy handle and exposes its group, id, nickname, real name and subscription. Only
 * group and nickname can be set, and an EngineException from either setter is rethrown as
 * TelteTixException.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.NativeBuddy;

public class XMPPBuddy implements Cloneable
{
  /**
   * Five int constants, 0 through 4, exposed for callers; this class does not refer to them
   * itself.
   */
  public static final int stNone = 0 ;
  public static final int stTo = 1 ;
  public static final int stFrom = 2 ;
  public static final int stBoth = 3 ;
  public static final int stRemove = 4 ;

  private NativeBuddy handle = null;

  public XMPPBuddy()
  {
    handle = new NativeBuddy();
  }
  XMPPBuddy(NativeBuddy handle1)
  {
    handle = handle1;
  }
  
  
  NativeBuddy getHandle() {
    return handle;
  }

  public String getGroup() { return handle.getGroup(); }
  public void setGroup(String group)
  throws TelteTixException
  {
    // Engine failures surface as TelteTixException, as they do in setNickName.
    try {
      handle.setGroup(group);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Id, real name and subscription have only getters here and are read straight from the handle.
   */
  public String getId() { return handle.getId(); }

  public String getNickName() { return handle.getNickName(); }
  public void setNickName(String nickName)
  throws TelteTixException
  {
    try {
      handle.setNickName(nickName);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getRealName() { return handle.getRealName(); }

  public int getSubscription() { return handle.getSubscription(); }


  /**
   * The copy wraps the handle's clone instead of sharing this wrapper's handle.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
      return new XMPPBuddy((NativeBuddy) handle.clone());
  }
}
