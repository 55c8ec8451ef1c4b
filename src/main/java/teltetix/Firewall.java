package teltetix;

import PridaRix.FirewallImpl;
import PridaRix.EngineException;

/**
 * Mutable wrapper around one FirewallImpl; every setter turns EngineException into
 * TelteTixException.
 */
public class Firewall implements Cloneable {

  public Firewall() {
    impl = new FirewallImpl();
  }
  public Firewall(int firewallType_, String host_, int port_, String user_, String password_) {
    impl = new FirewallImpl(firewallType_, host_, port_, user_, password_);
  }

  /**
   * Wraps the given impl directly, so changes through this Firewall show in whoever else holds
   * that impl.
   */
  Firewall(FirewallImpl impl) {
    this.impl = impl;
  }

  FirewallImpl getImpl() {
    return impl;
  }

  public boolean getAutoDetect() {
    return impl.getAutoDetect();
  }
  public void setAutoDetect(boolean v) throws TelteTixException {
    try {
      impl.setAutoDetect(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getFirewallType() {
    return impl.getFirewallType();
  }
  public void setFirewallType(int v) throws TelteTixException {
    try {
      impl.setFirewallType(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getHost() {
    return impl.getHost();
  }
  public void setHost(String v) throws TelteTixException {
    try {
      impl.setHost(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getPassword() {
    return impl.getPassword();
  }
  public void setPassword(String v) throws TelteTixException {
    try {
      impl.setPassword(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getPort() {
    return impl.getPort();
  }
  public void setPort(int v) throws TelteTixException {
    try {
      impl.setPort(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getUser() {
    return impl.getUser();
  }
  public void setUser(String v) throws TelteTixException {
    try {
      impl.setUser(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Wraps a clone of the impl instead of sharing it with the original.
   */
  @Override
  public Object clone () throws CloneNotSupportedException {
    return new Firewall((FirewallImpl) impl.clone());
  }

  /**
   * fwXxx values are the codes used by FirewallType.
   */
  public static final int fwNone = 0;
  public static final int fwTunnel = 1;
  public static final int fwSOCKS4 = 2;
  public static final int fwSOCKS5 = 3;
  private FirewallImpl impl = null;

}
