/*
 * Exposes one ConnectionData handle through getters and setters, each forwarding a single call to
 * that handle, so every Connection built over the same handle sees and makes the same changes.
 * Setters turn the engine's EngineException into TelteTixException; getters declare no checked
 * exception and return whatever the handle holds. The id, remote host and port are given only at
 * construction, and local address and bytes sent have no setter here at all.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.ConnectionData;

/**
 * State of one connection of a server component.
 */
public class Connection implements Cloneable {

  /**
   * Assigned once in each constructor and never replaced; every member reads or writes through it.
   */
  private ConnectionData impl = null;

  public Connection() {
    impl = new ConnectionData();
  }
  /**
   * The three values go to ConnectionData with no check in this wrapper; since this constructor
   * declares no exception, any rejection can only come as an unchecked one.
   */
  public Connection(String connectionId, String remoteHost, int remotePort) {
    impl = new ConnectionData(connectionId, remoteHost, remotePort);
  }

  /**
   * Wraps the given impl directly, so changes through this object show in the list that holds
   * it.
   */
  Connection(ConnectionData impl) {
    this.impl = impl;
  }

  /**
   * Returns the live handle, which ConnectionMap unwraps for storage and clones in its own clone.
   */
  ConnectionData getImpl() {
    return impl;
  }

  public String getConnectionId() {
    return impl.getConnectionId();
  }

  public String getRemoteHost() {
    return impl.getRemoteHost();
  }

  public int getRemotePort() {
    return impl.getRemotePort();
  }

  public String getLocalAddress() {
    return impl.getLocalAddress();
  }

  public boolean getConnected() {
    return impl.getConnected();
  }
  /**
   * Each setter wraps its one forwarded call, so a failed set surfaces as a TelteTixException
   * built from the EngineException.
   */
  public void setConnected(boolean v) throws TelteTixException {
    try {
      impl.setConnected(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public byte[] getEOL() {
    return impl.getEOL();
  }
  /**
   * The caller's array is passed on as is, with no clone in this wrapper, unlike
   * Certificate.setEncoded.
   */
  public void setEOL(byte[] v) throws TelteTixException {
    try {
      impl.setEOL(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getMaxLineLength() {
    return impl.getMaxLineLength();
  }
  public void setMaxLineLength(int v) throws TelteTixException {
    try {
      impl.setMaxLineLength(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean getSingleLineMode() {
    return impl.getSingleLineMode();
  }
  public void setSingleLineMode(boolean v) throws TelteTixException {
    try {
      impl.setSingleLineMode(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getIdleTimeout() {
    return impl.getIdleTimeout();
  }
  public void setIdleTimeout(int v) throws TelteTixException {
    try {
      impl.setIdleTimeout(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getTimeout() {
    return impl.getTimeout();
  }
  public void setTimeout(int v) throws TelteTixException {
    try {
      impl.setTimeout(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getBytesSent() {
    return impl.getBytesSent();
  }

  public byte[] getDataToSend() {
    return impl.getDataToSend();
  }
  public void setDataToSend(byte[] v) throws TelteTixException {
    try {
      impl.setDataToSend(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean getAcceptData() {
    return impl.getAcceptData();
  }
  public void setAcceptData(boolean v) throws TelteTixException {
    try {
      impl.setAcceptData(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Wraps a clone of the impl instead of sharing it with the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new Connection((ConnectionData) impl.clone());
  }

}
