package FenlaVik;

import java.io.IOException;
import java.util.Arrays;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * The engine of Sshclient: the shared client side plus session and direct-tcpip channels opened
 * by the application, the services and terminal started on them, channels the server opens,
 * raw packets and re-keying.
 */
public class SshCore extends SshChannelEngine<SshCoreException, SSHChannelImpl> {

  private final SshComponent component;

  public SshCore(SshComponent component, Object lock) {
    super(component, lock);
    this.component = component;
  }

  protected SshCoreException error(Throwable cause, int code, String message) {
    return new SshCoreException(cause, code, message);
  }

  public boolean shouldDetectGui() {
    return true;
  }

  public void setGuiMode(boolean guiAvailable) {
    setGuiAvailable(guiAvailable);
  }

  protected void customAuth(String[] packet) {
    component.fireSSHCustomAuth(packet);
  }

  protected void customize(SshClient c) {
    c.setChannelFactories(Arrays.asList(acceptedFactory("forwarded-tcpip"), acceptedFactory("x11"),
        acceptedFactory("auth-agent@openssh.com")));
  }

  /** Opens a channel of the given type ("session" for exec, shell or subsystem). */
  public String openChannel(String service) throws SshCoreException {
    return open(new OpenedChannel(service, new byte[0]), id -> new SSHChannelImpl(id, service, this));
  }

  /** Opens a direct-tcpip channel to remoteHost:remotePort, as the originator given. */
  public String openTcpIpChannel(String remoteHost, int remotePort, String originatorIP, int originatorPort)
      throws SshCoreException {
    ByteArrayBuffer b = new ByteArrayBuffer();
    b.putString(remoteHost);
    b.putUInt(remotePort);
    b.putString(originatorIP == null ? "" : originatorIP);
    b.putUInt(originatorPort);
    return open(new OpenedChannel("direct-tcpip", b.getCompactData()),
        id -> new SSHChannelImpl(id, "direct-tcpip", this));
  }

  private OpenedChannel session(String channelId) throws SshCoreException {
    Object ch = channel(channelId);
    if (!(ch instanceof SshChannelEngine.OpenedChannel))
      throw error(ERR_CHANNEL, "Channel " + channelId + " was not opened by this side.");
    return (OpenedChannel) ch;
  }

  private void request(String channelId, String type, byte[] data) throws SshCoreException {
    boolean ok;
    try {
      ok = session(channelId).request(type, data, true, waitMillis());
    } catch (IOException e) {
      throw error(e, ERR_CHANNEL, "The " + type + " request failed: " + e.getMessage());
    }
    if (!ok)
      throw error(ERR_CHANNEL, "The server refused the " + type + " request on channel " + channelId + ".");
  }

  /**
   * Starts a service on a session channel: channelId, service ("shell", "exec" or "subsystem")
   * and its argument (the command or the subsystem name).
   */
  public void startService(String channelId, String service, String arg) throws SshCoreException {
    ByteArrayBuffer b = new ByteArrayBuffer();
    if (!"shell".equals(service))
      b.putString(arg == null ? "" : arg);
    request(channelId, service, b.getCompactData());
  }

  /**
   * Opens a terminal on a session channel: channelId, the encoded terminal modes (as
   * encodePacket gives them; empty for none), the size, whether a pty-req is sent first, and the
   * terminal type. Then starts the shell.
   */
  public void openTerminal(String channelId, String modes, int cols, int rows, boolean ptyRequest,
                           String termType) throws SshCoreException {
    if (ptyRequest) {
      ByteArrayBuffer b = new ByteArrayBuffer();
      b.putString(termType == null || termType.length() == 0 ? "vt100" : termType);
      b.putUInt(cols);
      b.putUInt(rows);
      b.putUInt(0);
      b.putUInt(0);
      b.putBytes(modes == null || modes.length() == 0 ? new byte[] {0} : decodePacket(modes));
      request(channelId, "pty-req", b.getCompactData());
    }
    request(channelId, "shell", new byte[0]);
  }

  /**
   * Sends a raw SSH message of the given type; with a channel id, the payload follows the
   * server's number of that channel.
   */
  public void sendSSHPacket(String channelId, int packetType, byte[] payload) throws SshCoreException {
    ByteArrayBuffer b = new ByteArrayBuffer();
    if (channelId != null && channelId.length() > 0)
      b.putUInt(channel(channelId).getRecipient());
    if (payload != null)
      b.putRawBytes(payload);
    writeMessage(packetType, b.getCompactData());
  }

  protected boolean acceptChannel(AcceptedChannel ch, Buffer params) {
    String id = ch.getId();
    register(id, ch);
    channels.put(id, new SSHChannelImpl(id, ch.getType(), this));
    boolean[] accept = {false};
    component.fireSSHChannelOpenRequest(id, ch.getType(), params.getCompactData(), accept);
    if (!accept[0])
      channels.remove(id);
    return accept[0];
  }

}
