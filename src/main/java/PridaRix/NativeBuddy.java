/*
 * Holds one roster entry's group, id, nick name, real name and subscription value as plain mutable
 * fields.
 */
package PridaRix;

/**
 * One XMPP roster entry.
 */
public class NativeBuddy implements Cloneable {

  /**
   * Strings start empty and subscription at 0; each setter stores any value, null included.
   */
  private String group = "";
  private String id = "";
  private String nickName = "";
  private String realName = "";
  private int subscription = 0;

  public NativeBuddy() {
  }

  public String getGroup() { return group; }
  public void setGroup(String v) throws EngineException { group = v; }
  public String getId() { return id; }
  public void setId(String v) throws EngineException { id = v; }
  public String getNickName() { return nickName; }
  public void setNickName(String v) throws EngineException { nickName = v; }
  public String getRealName() { return realName; }
  public void setRealName(String v) throws EngineException { realName = v; }
  public int getSubscription() { return subscription; }
  public void setSubscription(int v) throws EngineException { subscription = v; }

  /**
   * Object.clone copies the five fields; the copy shares only immutable Strings, so changing one
   * entry leaves the other alone.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
