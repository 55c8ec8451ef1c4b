/*
 * Runs an SSH server in which the application decides through events what happens. Only session
 * and direct-tcpip channels can be opened, and every service request is put to
 * fireSSHServiceRequest. Channel opens and channel requests are granted or refused by the flags
 * the handlers leave in the arrays. Channels opened by the client and by the server draw ids from
 * one counter and enter two id-keyed tables when their open succeeds, which lets sendChannelData
 * and closeChannel find them. Incoming data of both kinds goes through dataIn to SSHChannelDataIn,
 * and outgoing data goes through a stream that each SSHChannelImpl builds at its first send.
 */
package FenlaVik;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.client.channel.AbstractClientChannel;
import org.apache.sshd.client.future.DefaultOpenFuture;
import org.apache.sshd.client.future.OpenFuture;
import org.apache.sshd.common.Service;
import org.apache.sshd.common.ServiceFactory;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.AbstractChannel;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.channel.ChannelListener;
import org.apache.sshd.common.channel.ChannelOutputStream;
import org.apache.sshd.common.channel.RequestHandler.Result;
import org.apache.sshd.common.channel.exception.SshChannelOpenException;
import org.apache.sshd.common.io.IoWriteFuture;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.AbstractServerChannel;
import org.apache.sshd.server.session.ServerSession;

/**
 * Sshdaemon's engine: the shared SSH server, whose channels run nothing by themselves. Channel
 * opens, channel requests (pty-req, shell, exec, subsystem, env, ...) and service requests are
 * decided by the component's events, data in goes to SSHChannelDataIn, and data out is what the
 * application sends with sendChannelData or DataToSend.
 */
public class SshdaemonEngine extends SshServerEngineBase<InternalException> {
  /** The channel requests that are granted when the application leaves them as they come. */
  private static final List<String> GRANTED = Arrays.asList("pty-req", "shell", "exec", "subsystem", "env", "window-change", "signal");

  public boolean inDesignMode = false;
  private final SshdaemonCallbacks component;
  /**
   * Keyed by connection id; filled and emptied by addConnection and removeConnection.
   */
  private final Map<String, SSHConnectionImpl> connections = new ConcurrentHashMap<>();
  /**
   * The channels and live tables hold the same ids: the channel records the application sees, and
   * the library channels that closeChannel and sendChannelData need.
   */
  private final Map<String, SSHChannelImpl> channels = new ConcurrentHashMap<>();
  private final Map<String, AbstractChannel> live = new ConcurrentHashMap<>();
  /**
   * Shared by DaemonChannel and OutgoingChannel, so ids are unique across both kinds: the first
   * channel gets "1", the next "2", whichever side opened it.
   */
  private final AtomicInteger lastChannelId = new AtomicInteger();

  public SshdaemonEngine(SshdaemonCallbacks component, Object lock) {
    super(component, lock);
    this.component = component;
  }

  /** Whether the component should tell the engine if a GUI is there: only while it sets it up. */
  public boolean getBeanmode() { return inDesignMode; }

  public void setBeanmode(boolean guiAvailable) { setGuiAvailable(guiAvailable); }

  protected InternalException error(Throwable cause, int code, String message) {
    return new InternalException(cause, code, message);
  }

  public Map<String, SSHConnectionImpl> getConnections() { return connections; }

  public Map<String, SSHChannelImpl> getChannels() { return channels; }

  /**
   * Replaces the channel factories with two, one per allowed type, so a client asking for any
   * other channel type finds no factory. The service factories are read from the server before
   * being replaced, so each wrapper can delegate to the factory it replaces.
   */
  protected void configure(SshServer s) {
    List<ChannelFactory> factories = new ArrayList<>();
    for (String type : new String[] {"session", "direct-tcpip"}) {
      factories.add(new ChannelFactory() {
        // type is the loop variable of this pass, so each factory answers with its own name and
        // builds a DaemonChannel for that type.
        public String getName() { return type; }

        public Channel createChannel(Session session) { return new DaemonChannel(type); }
      });
    }
    s.setChannelFactories(factories);
    List<ServiceFactory> services = new ArrayList<>();
    for (ServiceFactory f : s.getServiceFactories()) {
      services.add(new ServiceFactory() {
        public String getName() { return f.getName(); }

        public Service create(Session session) throws IOException {
          // Services are granted unless the handler clears the flag; a refusal reaches the library
          // as an IOException from create, and the wrapped factory is then never called.
          boolean[] accept = {true};
          component.fireSSHServiceRequest(connectionId(session), f.getName(), accept);
          if (!accept[0]) throw new IOException("Service " + f.getName() + " refused by the application");
          return f.create(session);
        }
      });
    }
    s.setServiceFactories(services);
  }

  /**
   * Records the local and remote host addresses, the remote port, the default timeout and the
   * session under the connection id.
   */
  protected void addConnection(String connectionId, ServerSession session) {
    connections.put(connectionId, new SSHConnectionImpl(connectionId, localAddress(session).getAddress().getHostAddress(),
        remoteAddress(session).getAddress().getHostAddress(), remoteAddress(session).getPort(), getDefaultTimeout(), session));
  }

  protected void removeConnection(String connectionId) {
    connections.remove(connectionId);
  }

  /**
   * homeDir is not forwarded: the component's event has no such parameter.
   */
  protected void fireUserAuthRequest(String id, String user, String service, String method, String param,
      boolean[] accept, boolean[] partialSuccess, String[] methods, String[] homeDir, String keyAlgorithm) {
    component.fireSSHUserAuthRequest(id, user, service, method, param, accept, partialSuccess, methods, keyAlgorithm);
  }

  /** Enters a channel in the table once it is open, and takes it out with the Closed event when it closes. */
  private String register(AbstractChannel ch, String service, String channelId) {
    // The stream is made at the first send: a channel the server opens has no recipient before that.
    OutputStream[] out = {null};
    // The sender lambda locks on the out array so that concurrent sends cannot build two streams
    // or interleave their bytes.
    SSHChannelImpl c = new SSHChannelImpl(channelId, service, (id, b) -> {
      try {
        synchronized (out) {
          if (out[0] == null) {
            // The timeout is the default timeout in seconds but at least one second: a default of
            // 0 gives 1000 ms. The stream is sized from the peer's window, which is known only
            // once the channel is open.
            out[0] = new ChannelOutputStream(ch, ch.getRemoteWindow(), TimeUnit.SECONDS.toMillis(Math.max(getDefaultTimeout(), 1)),
                org.slf4j.LoggerFactory.getLogger(SshdaemonEngine.class), SshConstants.SSH_MSG_CHANNEL_DATA, false);
          }
          out[0].write(b);
          // Flushing after each write makes every send go out at once rather than wait in the
          // stream.
          out[0].flush();
        }
      } catch (IOException e) {
        // An IOException leaves the lambda as CoreException 1010 naming the channel.
        throw new CoreException(e, 1010, "Cannot send on channel " + id + ": " + e.getMessage());
      }
    });
    // Read once, so the events of this channel always carry the connection id its session had at
    // registration.
    String connectionId = connectionId(ch.getSession());
    ch.addChannelListener(new ChannelListener() {
      // The channel enters both tables only when its open succeeds, so before that channel(id)
      // reports it as unknown.
      public void channelOpenSuccess(Channel channel) {
        channels.put(channelId, c);
        live.put(channelId, ch);
        component.fireSSHChannelOpened(connectionId, channelId);
      }

      public void channelClosed(Channel channel, Throwable reason) {
        live.remove(channelId);
        // Closed is fired only when the channel was in the table: a channel that never opened
        // raises no Closed event, and a second close raises none either.
        if (channels.remove(channelId) != null) component.fireSSHChannelClosed(connectionId, channelId);
      }
    });
    return channelId;
  }

  /**
   * Hands the handler a copy of the range off to off+len, then releases len bytes of the local
   * window. Without that release the window would fill up and the peer would stop sending.
   */
  private void dataIn(Channel ch, String channelId, byte[] data, int off, long len) throws IOException {
    component.fireSSHChannelDataIn(connectionId(ch.getSession()), channelId, Arrays.copyOfRange(data, off, off + (int) len));
    ((AbstractChannel) ch).getLocalWindow().release(len);
  }

  /**
   * The unread rest of the buffer, from its read position to its write position: rpos 10 and wpos
   * 25 give 15 bytes.
   */
  private static byte[] rest(Buffer buffer) {
    return Arrays.copyOfRange(buffer.array(), buffer.rpos(), buffer.wpos());
  }

  /** A channel that the client opens: nothing runs on it but what the events decide. */
  private final class DaemonChannel extends AbstractServerChannel {
    private final String service;
    private final String channelId = String.valueOf(lastChannelId.incrementAndGet());
    private byte[] lastPacket = null;

    DaemonChannel(String service) {
      super("", Collections.emptyList(), null);
      this.service = service;
    }

    protected OpenFuture doInit(Buffer buffer) {
      // Only session channels are accepted by default; a direct-tcpip channel is opened only when
      // the handler sets the flag.
      boolean[] accept = {service.equals("session")};
      component.fireSSHChannelOpenRequest(connectionId(getSession()), channelId, service, rest(buffer), accept);
      if (!accept[0]) {
        // A refused open gets a failed future with SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, and the
        // channel is closed at once without being registered.
        DefaultOpenFuture f = new DefaultOpenFuture(this, futureLock);
        f.setException(new SshChannelOpenException(getChannelId(), SshConstants.SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, "Channel refused by the server"));
        close(true);
        return f;
      }
      // Registration comes before super.doInit so that the open-success listener is in place when
      // the open completes.
      register(this, service, channelId);
      return super.doInit(buffer);
    }

    protected Result handleInternalRequest(String type, boolean wantReply, Buffer buffer) throws IOException {
      byte[] packet = rest(buffer);
      // Types in GRANTED succeed unless the handler clears the flag; any other type fails unless
      // the handler sets it.
      boolean[] success = {GRANTED.contains(type)};
      component.fireSSHChannelRequest(connectionId(getSession()), channelId, type, packet, success);
      // Kept for sendResponse, which passes the same bytes to SSHChannelRequested; one field
      // serves all requests, so it holds the packet of the latest request.
      lastPacket = packet;
      return success[0] ? Result.ReplySuccess : Result.ReplyFailure;
    }

    /** Once the reply is on its way, SSHChannelRequested tells that the request took effect. */
    protected IoWriteFuture sendResponse(Buffer buffer, String type, Result result, boolean wantReply) throws IOException {
      IoWriteFuture f = super.sendResponse(buffer, type, result, wantReply);
      // SSHChannelRequested comes only for successful requests and only after the reply has been
      // handed to the library.
      if (result == Result.ReplySuccess) component.fireSSHChannelRequested(connectionId(getSession()), channelId, type, lastPacket);
      return f;
    }

    protected void doWriteData(byte[] data, int off, long len) throws IOException {
      // Data the client sends on this channel is not written anywhere but passed to the
      // application; extended data below reaches the same event, so the two arrive alike.
      dataIn(this, channelId, data, off, len);
    }

    protected void doWriteExtendedData(byte[] data, int off, long len) throws IOException {
      dataIn(this, channelId, data, off, len);
    }

    public void handleEof() throws IOException {
      // The library handles the EOF first; the EOF event follows.
      super.handleEof();
      component.fireSSHChannelEOF(connectionId(getSession()), channelId);
    }
  }

  /** A channel that the server opens to the client. */
  private final class OutgoingChannel extends AbstractClientChannel {
    private final String channelId = String.valueOf(lastChannelId.incrementAndGet());

    OutgoingChannel(String service) {
      super(service);
    }

    /**
     * Nothing is started when the server's own channel opens; the application drives it through
     * the events and sendChannelData.
     */
    protected void doOpen() {
    }

    protected void doWriteData(byte[] data, int off, long len) throws IOException {
      dataIn(this, channelId, data, off, len);
    }

    protected void doWriteExtendedData(byte[] data, int off, long len) throws IOException {
      dataIn(this, channelId, data, off, len);
    }

    public void handleEof() throws IOException {
      super.handleEof();
      component.fireSSHChannelEOF(connectionId(getSession()), channelId);
    }
  }

  /**
   * Registers the channel with the session's connection service, then with register, before
   * opening it, so the open-success listener is set. The open waits at least one second. A failure
   * closes the channel and throws 1011, and on success the id is returned.
   */
  public String openChannel(String connectionId, String service) throws InternalException {
    ServerSession s = session(connectionId);
    OutgoingChannel ch = new OutgoingChannel(service);
    try {
      s.getService(ConnectionService.class).registerChannel(ch);
      register(ch, service, ch.channelId);
      ch.open().verify(TimeUnit.SECONDS.toMillis(Math.max(getDefaultTimeout(), 1)));
    } catch (IOException e) {
      ch.close(true);
      throw error(e, 1011, "Cannot open a " + service + " channel: " + e.getMessage());
    }
    return ch.channelId;
  }

  /**
   * Looks up the live library channel; a null id or an id that is not open yet, or no longer,
   * gives error 1012.
   */
  private AbstractChannel channel(String channelId) throws InternalException {
    AbstractChannel ch = channelId == null ? null : live.get(channelId);
    if (ch == null) throw error(null, 1012, "No such channel: " + channelId);
    return ch;
  }

  public void closeChannel(String channelId) throws InternalException {
    // close(false) closes gracefully; the Closed event then comes from the listener set in
    // register.
    channel(channelId).close(false);
  }

  public void sendChannelData(String channelId, byte[] data) throws InternalException {
    // Called only for its check, so an unknown channel throws 1012 before anything is sent. Null
    // data is ignored.
    channel(channelId);
    SSHChannelImpl c = channels.get(channelId);
    try {
      if (c != null && data != null) c.setDataToSend(data);
    } catch (CoreException e) {
      // The CoreException keeps its code and message and is rethrown as the engine's error type.
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  /** Sends one SSH message of the given type whose payload the application built. */
  public void sendSSHPacket(String connectionId, int msgType, byte[] payload) throws InternalException {
    ServerSession s = session(connectionId);
    try {
      // msgType is cut to its low byte, so 300 is sent as type 44. A null payload sends a message
      // that holds only the type byte.
      Buffer b = s.createBuffer((byte) msgType, payload == null ? 0 : payload.length);
      if (payload != null) b.putRawBytes(payload);
      s.writePacket(b);
    } catch (IOException e) {
      throw error(e, 1013, "Cannot send the packet: " + e.getMessage());
    }
  }

  /**
   * The three field helpers delegate to SSHPacketFields and rethrow its CoreException with the
   * same code and message.
   */
  public String getSSHParam(byte[] packet, String field) throws InternalException {
    try {
      return SSHPacketFields.get(packet, field);
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  public byte[] getSSHParamBytes(byte[] packet, String field) throws InternalException {
    try {
      return SSHPacketFields.getBytes(packet, field);
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  public byte[] setSSHParam(byte[] packet, String field, String value) throws InternalException {
    try {
      return SSHPacketFields.set(packet, field, value);
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }
}
