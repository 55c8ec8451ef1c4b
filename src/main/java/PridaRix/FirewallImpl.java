/*
 * Holds the firewall settings an engine connects through. The setters validate ranges and turn
 * null strings into "", toSocksProxy turns the SOCKS types into a java.net.Proxy, and clone gives
 * a shallow copy whose fields are all primitives or immutable strings.
 */
package PridaRix;

/**
 * Firewall settings held by the engines: type (0 none, 1 tunnel, 2 SOCKS4, 3 SOCKS5), host, port,
 * user, password and autodetect.
 */
public class FirewallImpl implements Cloneable, java.io.Serializable {

  private int firewallType = 0;
  private String host = "";
  private int port = 0;
  private String user = "";
  private String password = "";
  private boolean autoDetect = false;

  public FirewallImpl() {
  }

  /**
   * Values are stored as given, without the setters' range and null checks.
   */
  public FirewallImpl(int firewallType, String host, int port, String user, String password) {
    this.firewallType = firewallType;
    this.host = host;
    this.port = port;
    this.user = user;
    this.password = password;
  }

  public int getFirewallType() { return firewallType; }
  public void setFirewallType(int v) throws EngineException {
    if (v < 0 || v > 3)
      throw new EngineException(1001, "Invalid firewall type: " + v);
    firewallType = v;
  }

  public String getHost() { return host; }
  public void setHost(String v) throws EngineException { host = v == null ? "" : v; }

  public int getPort() { return port; }
  public void setPort(int v) throws EngineException {
    // 0 is accepted.
    if (v < 0 || v > 65535)
      throw new EngineException(1002, "Invalid port: " + v);
    port = v;
  }

  public String getUser() { return user; }
  public void setUser(String v) throws EngineException { user = v == null ? "" : v; }

  public String getPassword() { return password; }
  public void setPassword(String v) throws EngineException { password = v == null ? "" : v; }

  public boolean getAutoDetect() { return autoDetect; }
  public void setAutoDetect(boolean v) throws EngineException { autoDetect = v; }

  /**
   * The java.net.Proxy for a SOCKS type, else Proxy.NO_PROXY (tunnels are made by the engines).
   */
  public java.net.Proxy toSocksProxy() {
    // Types 2 and 3 both give a SOCKS proxy; type 0, type 1 or an empty host give NO_PROXY.
    // FtpEngine refuses type 1 before calling this.
    if (firewallType < 2 || host.length() == 0)
      return java.net.Proxy.NO_PROXY;
    return new java.net.Proxy(java.net.Proxy.Type.SOCKS,
        java.net.InetSocketAddress.createUnresolved(host, port));
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Cannot happen, since the class implements Cloneable.
      throw new InternalError(e);
    }
  }

}
