package FenlaVik;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * The engine of Sshreversetunnel: the shared client side plus remote forwardings. The server
 * listens for each requestForwarding; every connection it accepts comes as a forwarded-tcpip
 * channel that the SSHChannelOpenRequest event may refuse (or give another forwarding host and
 * port through Channels), and that is piped to its forwarding host and port, or handed to the
 * application when no forwarding host is set. After a dropped
 * session it reconnects (config MaxRetryCount, default 5, and RetryInterval in seconds, default
 * 5), firing ReconnectAttempt, and asks for the forwardings again.
 */
public class ReverseTunnelEngine extends SshChannelEngine<CoreException, SSHRTChannelImpl> {

  private final ReverseTunnelEventSink sink;
  /** Each forwarding as asked: "address:port" to {destination host, destination port, bound port}. */
  private final Map<String, Object[]> forwards = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
  private final Map<String, Socket> sockets = new ConcurrentHashMap<String, Socket>();
  private volatile int remoteListeningPort = 0;
  private volatile boolean loggedOff = false;

  public ReverseTunnelEngine(ReverseTunnelEventSink sink, Object lock) {
    super(sink, lock);
    this.sink = sink;
  }

  protected CoreException error(Throwable cause, int code, String message) {
    return new CoreException(cause, code, message);
  }

  public boolean isGuiCheckRequired() {
    return true;
  }

  protected void customAuth(String[] packet) {
    sink.fireSSHCustomAuth(packet);
  }

  protected void customize(SshClient c) {
    c.setChannelFactories(Collections.singletonList(acceptedFactory("forwarded-tcpip")));
  }

  public void SSHLogon(String host, int port) throws CoreException {
    loggedOff = false;
    sshLogon(host, port);
  }

  /** Logging off ends the forwardings and a reconnect that waits. */
  public void SSHLogoff() throws CoreException {
    loggedOff = true;
    forwards.clear();
    sshLogoff();
  }

  /** After a reconnect, the server is asked to listen again. */
  protected void afterLogon() throws CoreException {
    List<Map.Entry<String, Object[]>> l;
    synchronized (forwards) {
      l = new ArrayList<Map.Entry<String, Object[]>>(forwards.entrySet());
    }
    for (Map.Entry<String, Object[]> f : l) {
      String key = f.getKey();
      int i = key.lastIndexOf(':');
      f.getValue()[2] = forward(key.substring(0, i), Integer.parseInt(key.substring(i + 1)));
    }
  }

  private static byte[] address(String bindAddress, int bindPort) {
    ByteArrayBuffer b = new ByteArrayBuffer();
    b.putString(bindAddress == null ? "" : bindAddress);
    b.putUInt(bindPort);
    return b.getCompactData();
  }

  /** Asks the server to listen; returns the port it listens on. */
  private int forward(String bindAddress, int bindPort) throws CoreException {
    Buffer r = globalRequest("tcpip-forward", address(bindAddress, bindPort));
    if (r == null)
      throw error(ERR_CHANNEL, "The server refused to listen on " + bindAddress + ":" + bindPort + ".");
    int port = bindPort == 0 && r.available() >= 4 ? (int) r.getUInt() : bindPort;
    remoteListeningPort = port;
    return port;
  }

  public void requestForwarding(String bindAddress, int bindPort, String destHost, int destPort)
      throws CoreException {
    int port = forward(bindAddress, bindPort);
    forwards.put((bindAddress == null ? "" : bindAddress) + ":" + bindPort, new Object[] {destHost, destPort, port});
  }

  public void cancelForwarding(String bindAddress, int bindPort) throws CoreException {
    Object[] f = forwards.get((bindAddress == null ? "" : bindAddress) + ":" + bindPort);
    int port = f != null ? (Integer) f[2] : bindPort;
    if (globalRequest("cancel-tcpip-forward", address(bindAddress, port)) == null)
      throw error(ERR_CHANNEL, "The server refused to cancel " + bindAddress + ":" + bindPort + ".");
    forwards.remove((bindAddress == null ? "" : bindAddress) + ":" + bindPort);
  }

  protected boolean acceptChannel(AcceptedChannel ch, Buffer params) {
    String id = ch.getId();
    String connectedAddress = params.getString();
    int connectedPort = (int) params.getUInt();
    String originAddress = params.getString();
    int originPort = (int) params.getUInt();
    SSHRTChannelImpl impl = new SSHRTChannelImpl(id, ch.getType(), this, connectedAddress,
        connectedPort, originAddress, originPort);
    try {
      synchronized (forwards) {
        for (Object[] f : forwards.values()) {
          if ((Integer) f[2] == connectedPort) {
            impl.setForwardingHost((String) f[0]);
            impl.setForwardingPort((Integer) f[1]);
          }
        }
      }
    } catch (CoreException e) {
      // The setters refuse nothing.
    }
    register(id, ch);
    channels.put(id, impl);
    boolean[] accept = {true};
    sink.fireSSHChannelOpenRequest(id, ch.getType(), connectedAddress, connectedPort, originAddress,
        originPort, accept);
    // The destination is reached before the server hears the answer, so no data comes first.
    String host = impl.getForwardingHost();
    if (accept[0] && host != null && host.length() > 0) {
      try {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, impl.getForwardingPort()), (int) Math.min(waitMillis(), Integer.MAX_VALUE));
        sockets.put(id, s);
      } catch (IOException e) {
        sink.fireError(ERR_IO, "Cannot reach " + host + ":" + impl.getForwardingPort() + ": " + e.getMessage());
        accept[0] = false;
      }
    }
    if (!accept[0])
      channels.remove(id);
    return accept[0];
  }

  /** Once open, a channel with a forwarding host is piped to it. */
  protected void accepted(String channelId) {
    super.accepted(channelId);
    Socket s = sockets.get(channelId);
    try {
      if (s != null)
        pipe(s.getInputStream(), output(channelId)).setName("ssh-forward-" + channelId);
    } catch (IOException | CoreException e) {
      sink.fireError(ERR_IO, "Forwarding on channel " + channelId + ": " + e.getMessage());
    }
  }

  protected void channelData(String channelId, byte[] data) {
    Socket s = sockets.get(channelId);
    if (s == null) {
      super.channelData(channelId, data);
      return;
    }
    try {
      s.getOutputStream().write(data);
    } catch (IOException e) {
      sink.fireError(ERR_IO, "Forwarding on channel " + channelId + ": " + e.getMessage());
    }
  }

  protected void channelEof(String channelId) {
    Socket s = sockets.get(channelId);
    try {
      if (s != null) s.shutdownOutput();
    } catch (IOException e) {
      // The destination has gone.
    }
    super.channelEof(channelId);
  }

  protected void channelClosed(String channelId) {
    Socket s = sockets.remove(channelId);
    try {
      if (s != null) s.close();
    } catch (IOException e) {
      // Closing anyway.
    }
    super.channelClosed(channelId);
  }

  private int intSetting(String name, int def) {
    try {
      return Integer.parseInt(settings.value(name, String.valueOf(def)));
    } catch (NumberFormatException e) {
      return def;
    }
  }

  protected void sessionDropped() {
    Thread t = new Thread(this::reconnect, "ssh-reconnect");
    t.setDaemon(true);
    t.start();
  }

  /** Logs on again and asks for the forwardings again, up to MaxRetryCount attempts. */
  private void reconnect() {
    int max = intSetting("MaxRetryCount", 5);
    int interval = intSetting("RetryInterval", 5);
    for (int n = 1; n <= max; n++) {
      boolean[] cancel = {false};
      sink.fireReconnectAttempt(getSSHHost(), getSSHPort(), n, max - n, max, interval, 0,
          remoteListeningPort, cancel);
      if (cancel[0])
        return;
      try {
        Thread.sleep(interval * 1000L);
        if (loggedOff)
          return;
        sshLogon(getSSHHost(), getSSHPort());
        return;
      } catch (InterruptedException e) {
        return;
      } catch (CoreException e) {
        sink.fireError(e.getCode(), e.getMessage());
        try {
          if (session != null) sshLogoff();
        } catch (CoreException x) {
          // Logging off a broken session.
        }
      }
    }
  }

}
