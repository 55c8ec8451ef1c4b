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

  /**
   * The cookie of a Set-Cookie header, or null when the header names none.
   */
  static HTTPCookieData parse(String header) throws EngineException {
    String[] parts = header.split(";");
    int eq = parts[0].indexOf('=');
    if (eq <= 0)
      return null;
    HTTPCookieData k = new HTTPCookieData(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim());
    for (int i = 1; i < parts.length; i++) {
      String a = parts[i].trim(), name = a, value = "";
      int j = a.indexOf('=');
      if (j >= 0) {
        name = a.substring(0, j).trim();
        value = a.substring(j + 1).trim();
      }
      if (name.equalsIgnoreCase("expires"))
        k.setExpiration(value);
      else if (name.equalsIgnoreCase("domain"))
        k.setDomain(value);
      else if (name.equalsIgnoreCase("path"))
        k.setPath(value);
      else if (name.equalsIgnoreCase("secure"))
        k.setSecure(true);
    }
    return k;
  }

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
