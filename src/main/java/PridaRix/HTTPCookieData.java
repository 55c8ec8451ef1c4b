package PridaRix;

/**
 * One HTTP cookie.
 */
public class HTTPCookieData implements Cloneable {

  private String name = "";
  private String value = "";
  private String domain = "";
  private String path = "";
  private String expiration = "";
  private boolean secure = false;

  public HTTPCookieData() {
  }

  public HTTPCookieData(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }
  public void setName(String v) throws EngineException { name = v; }
  public String getValue() { return value; }
  public void setValue(String v) throws EngineException { value = v; }
  public String getDomain() { return domain; }
  public void setDomain(String v) throws EngineException { domain = v; }
  public String getPath() { return path; }
  public void setPath(String v) throws EngineException { path = v; }
  public String getExpiration() { return expiration; }
  public void setExpiration(String v) throws EngineException { expiration = v; }
  public boolean getSecure() { return secure; }
  public void setSecure(boolean v) throws EngineException { secure = v; }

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
