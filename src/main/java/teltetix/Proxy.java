/*
 * Wraps a single ProxyImpl, forwarding each getter and setter to it and rethrowing EngineException
 * from setters as TelteTixException. The public constructors create a new impl; the package
 * constructor adopts an existing one.
 */
package teltetix;

import PridaRix.ProxyImpl;
import PridaRix.EngineException;

/**
 * Mutable wrapper around one ProxyImpl; every setter turns EngineException into TelteTixException.
 */
public class Proxy implements Cloneable {

  public Proxy() {
    impl = new ProxyImpl();
  }
  public Proxy(String server_, int port_) {
    impl = new ProxyImpl(server_, port_);
  }
  public Proxy(String server_, int port_, String user_, String password_) {
    impl = new ProxyImpl(server_, port_, user_, password_);
  }

  /**
   * Adopts the given impl without copying, so every holder of that impl sees the same settings;
   * ProxyList's wrap uses this to present stored elements.
   */
  Proxy(ProxyImpl impl) {
    this.impl = impl;
  }

  /**
   * Package-private access to the underlying impl, used by ProxyList's unwrap.
   */
  ProxyImpl getImpl() {
    return impl;
  }

  public int getAuthScheme() {
    return impl.getAuthScheme();
  }
  public void setAuthScheme(int v) throws TelteTixException {
    try {
      impl.setAuthScheme(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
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

  public String getServer() {
    return impl.getServer();
  }
  public void setServer(String v) throws TelteTixException {
    try {
      impl.setServer(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getSSL() {
    return impl.getSSL();
  }
  public void setSSL(int v) throws TelteTixException {
    try {
      impl.setSSL(v);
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
   * Wraps whatever ProxyImpl.clone returns, so the copy does not share this Proxy's impl object.
   */
  @Override
  public Object clone () throws CloneNotSupportedException {
    return new Proxy((ProxyImpl) impl.clone());
  }

  public static final int authBasic = 0;
  public static final int authDigest = 1;
  public static final int authProprietary = 2;
  public static final int authNone = 3;
  public static final int authNtlm = 4;
  public static final int authNegotiate = 5;
  public static final int psAutomatic = 0;
  public static final int psAlways = 1;
  public static final int psNever = 2;
  public static final int psTunnel = 3;
  /**
   * Set by every constructor; the package constructor stores whatever impl it is given.
   */
  private ProxyImpl impl = null;

}
