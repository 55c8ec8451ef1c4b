/*
 * Holds one server connection's fixed id, addresses and port, its changeable timeout and the
 * session channel behind it. Connected is not stored but read from the channel, and setting it to
 * false closes that channel.
 */
package FenlaVik;

import java.io.IOException;
import java.nio.channels.Channel;

/**
 * One connection of a server engine: its id, its addresses, its timeout and the session behind it,
 * so that setting Connected to false closes that session.
 */
public class SSHConnectionImpl implements Cloneable {

  private String connectionId = "";
  private String localAddress = "";
  private String remoteHost = "";
  private int remotePort = 0;
  private int timeout = 0;
  private transient Channel session = null;

  public SSHConnectionImpl(String connectionId, String localAddress, String remoteHost,
                           int remotePort, int timeout, Channel session) {
    this.connectionId = connectionId;
    this.localAddress = localAddress;
    this.remoteHost = remoteHost;
    this.remotePort = remotePort;
    this.timeout = timeout;
    this.session = session;
  }

  public boolean getConnected() {
    // This is false when no session was given or the session has closed.
    return session != null && session.isOpen();
  }

  public void setConnected(boolean connected) throws CoreException {
    // Setting true does nothing, and closing an already closed channel has no effect.
    if (!connected && session != null) {
      try {
        session.close();
      } catch (IOException e) {
        throw new CoreException(e, 1002, "Cannot close connection " + connectionId + ": " + e.getMessage());
      }
    }
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getLocalAddress() {
    return localAddress;
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  public int getRemotePort() {
    return remotePort;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) throws CoreException {
    this.timeout = timeout;
  }

  public Object clone() {
    try {
      // The copy shares the same session, so disconnecting either copy closes it for both.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
