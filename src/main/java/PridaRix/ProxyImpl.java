/*
 * Holds one proxy's settings as plain fields with getters and setters, and none of the setters
 * checks its value. clone returns a field-by-field copy through Object.clone, and since every
 * field is a primitive or an immutable String, setting a field on the copy leaves the source
 * unchanged.
 */
package PridaRix;

/**
 * Proxy settings held by the engines: server, port, credentials, auth scheme and SSL mode.
 */
public class ProxyImpl implements Cloneable {

  /**
   * RestEngine routes through this proxy only when server is not empty, and it adds a Basic
   * Proxy-Authorization header only when user is not empty as well.
   */
  private int authScheme = 0;
  private boolean autoDetect = false;
  private String password = "";
  private int port = 0;
  private String server = "";
  private int SSL = 0;
  private String user = "";

  public ProxyImpl() {
  }

  public ProxyImpl(String server, int port) {
    this.server = server;
    this.port = port;
  }

  public ProxyImpl(String server, int port, String user, String password) {
    this.server = server;
    this.port = port;
    this.user = user;
    this.password = password;
  }

  public int getAuthScheme() { return authScheme; }
  public void setAuthScheme(int v) throws EngineException { authScheme = v; }
  public boolean getAutoDetect() { return autoDetect; }
  public void setAutoDetect(boolean v) throws EngineException { autoDetect = v; }
  public String getPassword() { return password; }
  public void setPassword(String v) throws EngineException { password = v; }
  public int getPort() { return port; }
  public void setPort(int v) throws EngineException { port = v; }
  public String getServer() { return server; }
  public void setServer(String v) throws EngineException { server = v; }
  public int getSSL() { return SSL; }
  public void setSSL(int v) throws EngineException { SSL = v; }
  public String getUser() { return user; }
  public void setUser(String v) throws EngineException { user = v; }

  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so super.clone cannot throw here, and the checked
      // exception is wrapped only to satisfy the compiler.
      throw new InternalError(e);
    }
  }

}
