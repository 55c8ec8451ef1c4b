package FenlaVik;

/**
 * Firewall settings held by the SSH engines: the fields of PridaRix.FirewallImpl (type 0 none,
 * 1 tunnel, 2 SOCKS4, 3 SOCKS5, host, port, user, password, autodetect). Its setters throw
 * PridaRix.EngineException, which CoreException extends.
 */
public class FirewallSettings extends PridaRix.FirewallImpl {

  public FirewallSettings() {
    super();
  }

  public FirewallSettings(int firewallType, String host, int port, String user, String password) {
    super(firewallType, host, port, user, password);
  }

}
