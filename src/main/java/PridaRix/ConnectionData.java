/*
 * Holds the state of one server connection as plain fields with getters and setters. Strings start
 * empty, numbers at zero, flags false, and the EOL and dataToSend arrays null. The constructor
 * sets only the connection id, remote host and remote port. Each setter assigns its value
 * unchecked, though it declares EngineException.
 */
package PridaRix;

/**
 * State of one connection of a server component.
 */
public class ConnectionData implements Cloneable {

  private String connectionId = "";
  private String remoteHost = "";
  private int remotePort = 0;
  private String localAddress = "";
  private boolean connected = false;
  private byte[] EOL = null;
  private int maxLineLength = 0;
  private boolean singleLineMode = false;
  private int idleTimeout = 0;
  private int timeout = 0;
  private int bytesSent = 0;
  private byte[] dataToSend = null;
  private boolean acceptData = false;

  public ConnectionData() {
  }

  public ConnectionData(String connectionId, String remoteHost, int remotePort) {
    this.connectionId = connectionId;
    this.remoteHost = remoteHost;
    this.remotePort = remotePort;
  }

  public String getConnectionId() { return connectionId; }
  public void setConnectionId(String v) throws EngineException { connectionId = v; }
  public String getRemoteHost() { return remoteHost; }
  public void setRemoteHost(String v) throws EngineException { remoteHost = v; }
  public int getRemotePort() { return remotePort; }
  public void setRemotePort(int v) throws EngineException { remotePort = v; }
  public String getLocalAddress() { return localAddress; }
  public void setLocalAddress(String v) throws EngineException { localAddress = v; }
  public boolean getConnected() { return connected; }
  public void setConnected(boolean v) throws EngineException { connected = v; }
  public byte[] getEOL() { return EOL; }
  public void setEOL(byte[] v) throws EngineException { EOL = v; }
  public int getMaxLineLength() { return maxLineLength; }
  public void setMaxLineLength(int v) throws EngineException { maxLineLength = v; }
  public boolean getSingleLineMode() { return singleLineMode; }
  public void setSingleLineMode(boolean v) throws EngineException { singleLineMode = v; }
  public int getIdleTimeout() { return idleTimeout; }
  public void setIdleTimeout(int v) throws EngineException { idleTimeout = v; }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException { timeout = v; }
  public int getBytesSent() { return bytesSent; }
  public void setBytesSent(int v) throws EngineException { bytesSent = v; }
  public byte[] getDataToSend() { return dataToSend; }
  /**
   * Stores the array reference as given, without copying it.
   */
  public void setDataToSend(byte[] v) throws EngineException { dataToSend = v; }
  public boolean getAcceptData() { return acceptData; }
  public void setAcceptData(boolean v) throws EngineException { acceptData = v; }

  /**
   * A shallow copy: the clone shares the EOL and dataToSend arrays with this object, so changing
   * their bytes affects both.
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
