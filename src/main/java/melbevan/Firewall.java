package melbevan;

import FenlaVik.FirewallSettings;
import PridaRix.EngineException;

/**
 * Mutable wrapper around one FirewallSettings; every setter turns EngineException into
 * MelbeVanException.
 */
public class Firewall implements Cloneable {

  public Firewall() {
    impl = new FirewallSettings();
  }
  public Firewall(int firewallType_, String host_, int port_, String user_, String password_) {
    impl = new FirewallSettings(firewallType_, host_, port_, user_, password_);
  }

  /**
   * Wraps the given impl directly, so changes through this Firewall show in whoever else holds
   * that impl.
   */
  Firewall(FirewallSettings impl) {
    this.impl = impl;
  }

  FirewallSettings toFirewallSettings() {
    return impl;
  }

  public boolean getAutoDetect() {
    return impl.getAutoDetect();
  }
  public void setAutoDetect(boolean v) throws MelbeVanException {
    try {
      impl.setAutoDetect(v);
    }
    catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getFirewallType() {
    return impl.getFirewallType();
  }
  public void setFirewallType(int v) throws MelbeVanException {
    try {
      impl.setFirewallType(v);
    }
    catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getHost() {
    return impl.getHost();
  }
  public void setHost(String v) throws MelbeVanException {
    try {
      impl.setHost(v);
    }
    catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getPassword() {
    return impl.getPassword();
  }
  public void setPassword(String v) throws MelbeVanException {
    try {
      impl.setPassword(v);
    }
    catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getPort() {
    return impl.getPort();
  }
  public void setPort(int v) throws MelbeVanException {
    try {
      impl.setPort(v);
    }
    catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getUser() {
    return impl.getUser();
  }
  public void setUser(String v) throws MelbeVanException {
    try {
      impl.setUser(v);
    }
    catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Wraps a clone of the impl instead of sharing it with the original.
   */
  @Override
  public Object clone () throws CloneNotSupportedException {
    return new Firewall((FirewallSettings) impl.clone());
  }

  /**
   * fwXxx values are the codes used by FirewallType.
   */
  public static final int fwNone = 0;
  public static final int fwTunnel = 1;
  public static final int fwSOCKS4 = 2;
  public static final int fwSOCKS5 = 3;
  private FirewallSettings impl = null;

}
