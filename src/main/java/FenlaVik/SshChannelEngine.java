/*
 * Keeps the table of SSH channels for the client engines and connects sshd's channel callbacks to
 * the SshChannelEvents. A channel this side opens goes through open, which registers it with the
 * connection service and in both maps before sending the open message. A channel the server opens
 * is built by acceptedFactory and decided by acceptChannel on a thread of its own. Both kinds
 * report incoming data, EOF and requests through received, channelEof and channelRequest. A close
 * listener added by watch runs channelClosed, which drops the channel from every map; writes go
 * through output, which keeps one stream per channel id.
 */
package FenlaVik;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.channel.AbstractClientChannel;
import org.apache.sshd.client.future.DefaultOpenFuture;
import org.apache.sshd.client.future.OpenFuture;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.AbstractChannel;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.channel.ChannelListener;
import org.apache.sshd.common.channel.ChannelOutputStream;
import org.apache.sshd.common.channel.RequestHandler;
import org.apache.sshd.common.channel.exception.SshChannelOpenException;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.channel.AbstractServerChannel;
import org.slf4j.LoggerFactory;

/**
 * The channel table of the client engines: channels this side opens (OpenedChannel) and channels
 * the server opens (AcceptedChannel), both reporting data, EOF, close and the server's channel
 * requests to the events, and written to through sendChannelData or the channel's DataToSend.
 */
public abstract class SshChannelEngine<E extends CoreException, C extends SSHChannelImpl>
    extends SshClientEngine<E> implements SSHChannelImpl.Sender {

  /**
   * The same object as the superclass's events, kept with the type that has the channel events.
   */
  protected final SshChannelEvents channelEvents;
  /**
   * Synchronized and linked, so the public view lists channels in the order they were added while
   * sshd's threads add and remove them.
   */
  protected final Map<String, C> channels = Collections.synchronizedMap(new LinkedHashMap<String, C>());
  /**
   * The sshd channel for each id. Presence here decides whether channelClosed acts, so it is the
   * record of which channels are live.
   */
  private final Map<String, AbstractChannel> sshChannels = new ConcurrentHashMap<String, AbstractChannel>();
  /**
   * Created lazily by output and dropped by channelClosed, so a channel id that sshd reuses gets a
   * fresh stream.
   */
  private final Map<String, OutputStream> outs = new ConcurrentHashMap<String, OutputStream>();

  protected SshChannelEngine(SshChannelEvents events, Object lock) {
    super(events, lock);
    this.channelEvents = events;
  }

  public Map<String, C> getChannels() {
    return channels;
  }

  public void send(String channelId, byte[] data) throws CoreException {
    sendChannelData(channelId, data);
  }

  /**
   * Flushes after each write so the data goes out at once rather than waiting in the stream's
   * buffer; an unknown id fails in channel with ERR_CHANNEL before any write.
   */
  public void sendChannelData(String channelId, byte[] data) throws E {
    try {
      OutputStream o = output(channelId);
      o.write(data);
      o.flush();
    } catch (IOException e) {
      throw error(e, ERR_IO, "Cannot send on channel " + channelId + ": " + e.getMessage());
    }
  }

  /** The stream that writes to a channel, waiting for window space as needed. */
  protected OutputStream output(String channelId) throws E {
    AbstractChannel ch = channel(channelId);
    // The stream is sized to the server's window for this channel and writes SSH_MSG_CHANNEL_DATA;
    // computeIfAbsent makes concurrent callers share one stream per id.
    return outs.computeIfAbsent(channelId, k -> new ChannelOutputStream(ch, ch.getRemoteWindow(),
        LoggerFactory.getLogger(SshChannelEngine.class), SshConstants.SSH_MSG_CHANNEL_DATA, true));
  }

  public void closeChannel(String channelId) throws E {
    channel(channelId).close(false);
  }

  protected AbstractChannel channel(String channelId) throws E {
    // A null id is treated like an unknown one, so both give the same ERR_CHANNEL error.
    AbstractChannel ch = channelId == null ? null : sshChannels.get(channelId);
    if (ch == null)
      throw error(ERR_CHANNEL, "No such channel: " + channelId);
    return ch;
  }

  protected void register(String channelId, AbstractChannel ch) {
    sshChannels.put(channelId, ch);
  }

  /** Registers and opens a channel of this side; the events tell it is open. */
  protected String open(OpenedChannel ch, java.util.function.Function<String, C> impl) throws E {
    try {
      // Registering with the connection service gives the channel its id, which is why getId is
      // read only after this call.
      checkConnected().getService(ConnectionService.class).registerChannel(ch);
      String id = ch.getId();
      // Both maps are filled before the open message goes out, so a reply, data or close that
      // arrives quickly already finds the channel.
      register(id, ch);
      channels.put(id, impl.apply(id));
      // Waits up to the Timeout for the server's confirmation; a refusal or timeout surfaces as an
      // IOException.
      ch.open().verify(waitMillis());
      channelEvents.fireSSHChannelOpened(id);
      channelEvents.fireSSHChannelReadyToSend(id);
      return id;
    } catch (IOException e) {
      // Closing runs the listener from watch, and channelClosed then removes the entries made
      // above and fires a Closed event.
      ch.close(true);
      throw error(e, ERR_CHANNEL, "Cannot open a " + ch.getChannelType() + " channel: " + e.getMessage());
    }
  }

  /* the channels' callbacks; they run on sshd's threads */

  protected void channelData(String channelId, byte[] data) {
    channelEvents.fireSSHChannelData(channelId, data);
  }

  protected void channelEof(String channelId) {
    channelEvents.fireSSHChannelEOF(channelId);
  }

  protected void channelClosed(String channelId) {
    // Only the first close of a registered channel gets past this check, so Closed fires once per
    // channel and never for one that was already removed.
    if (sshChannels.remove(channelId) == null)
      return;
    channels.remove(channelId);
    outs.remove(channelId);
    channelEvents.fireSSHChannelClosed(channelId);
  }

  protected boolean channelRequest(String channelId, String type, byte[] data) {
    // Starts as false, so a request that no handler answers is refused.
    boolean[] success = {false};
    channelEvents.fireSSHChannelRequest(channelId, type, data, success);
    // Requested fires only for a request the application accepted in the Request event.
    if (success[0])
      channelEvents.fireSSHChannelRequested(channelId, type, data);
    return success[0];
  }

  /** The server opens a channel: true accepts it. Runs before the server hears the answer. */
  protected abstract boolean acceptChannel(AcceptedChannel ch, Buffer params);

  /** An accepted channel is open and the server knows it. */
  protected void accepted(String channelId) {
    channelEvents.fireSSHChannelOpened(channelId);
    channelEvents.fireSSHChannelReadyToSend(channelId);
  }

  /** The factory of the channels the server may open of one type. */
  protected ChannelFactory acceptedFactory(String type) {
    return new ChannelFactory() {
      public String getName() {
        return type;
      }

      public Channel createChannel(Session s) {
        return new AcceptedChannel(type);
      }
    };
  }

  private List<RequestHandler<Channel>> requestHandlers() {
    // The channel's own id keys the event, and the buffer's remaining bytes, the request-specific
    // data, are passed on as the packet.
    RequestHandler<Channel> h = (ch, type, wantReply, buffer) ->
        channelRequest(String.valueOf(ch.getChannelId()), type, buffer.getCompactData())
            ? RequestHandler.Result.ReplySuccess : RequestHandler.Result.ReplyFailure;
    return Collections.singletonList(h);
  }

  /** Data (or extended data) that came in on a channel; its window is given back. */
  private void received(AbstractChannel ch, byte[] data, int off, long len) throws IOException {
    // The slice is copied so the event gets an array of its own; the cast to int assumes len fits,
    // which a single packet does.
    channelData(String.valueOf(ch.getChannelId()), Arrays.copyOfRange(data, off, off + (int) len));
    // The window is given back only after the Data event returns, so a slow handler holds back how
    // much the server may send.
    ch.getLocalWindow().release(len);
  }

  private void watch(AbstractChannel ch) {
    ch.addChannelListener(new ChannelListener() {
      public void channelClosed(Channel c, Throwable reason) {
        SshChannelEngine.this.channelClosed(String.valueOf(c.getChannelId()));
      }
    });
  }

  /** A channel that this side opens, with the type-specific open data given. */
  protected class OpenedChannel extends AbstractClientChannel {
    private final byte[] openData;
    /**
     * Holds replies to request; offer drops a reply when all 16 places are taken.
     */
    private final BlockingQueue<Boolean> replies = new ArrayBlockingQueue<Boolean>(16);

    public OpenedChannel(String type, byte[] openData) {
      super(type, requestHandlers());
      this.openData = openData;
      watch(this);
    }

    String getId() {
      return String.valueOf(getChannelId());
    }

    @Override
    public synchronized OpenFuture open() throws IOException {
      // Builds SSH_MSG_CHANNEL_OPEN by hand so that openData, the fields specific to the channel
      // type, can follow the window and packet sizes unchanged.
      openFuture = new DefaultOpenFuture(this, new Object());
      Buffer b = getSession().createBuffer(SshConstants.SSH_MSG_CHANNEL_OPEN);
      b.putString(getChannelType());
      b.putUInt(getChannelId());
      b.putUInt(getLocalWindow().getSize());
      b.putUInt(getLocalWindow().getPacketSize());
      b.putRawBytes(openData);
      writePacket(b);
      return openFuture;
    }

    @Override
    protected void doOpen() {
    }

    @Override
    protected void doWriteData(byte[] data, int off, long len) throws IOException {
      received(this, data, off, len);
    }

    @Override
    protected void doWriteExtendedData(byte[] data, int off, long len) throws IOException {
      received(this, data, off, len);
    }

    @Override
    public void handleEof() throws IOException {
      // The superclass handles EOF first, then the EOF event fires with this channel's id.
      super.handleEof();
      channelEof(getId());
    }

    @Override
    public void handleSuccess() {
      replies.offer(Boolean.TRUE);
    }

    @Override
    public void handleFailure() {
      replies.offer(Boolean.FALSE);
    }

    /** Sends a channel request; with a reply wanted, waits for it (false when refused). */
    public boolean request(String type, byte[] data, boolean wantReply, long waitMillis) throws IOException {
      // Clearing drops late replies to earlier requests that timed out, so the poll below waits
      // for this request's answer.
      replies.clear();
      Buffer b = getSession().createBuffer(SshConstants.SSH_MSG_CHANNEL_REQUEST);
      // The recipient is the server's number for this channel, not the local id.
      b.putUInt(getRecipient());
      b.putString(type);
      b.putBoolean(wantReply);
      b.putRawBytes(data);
      writePacket(b);
      if (!wantReply)
        return true;
      try {
        // A timeout gives null and becomes an IOException, so a missing reply is reported apart
        // from a refusal.
        Boolean r = replies.poll(waitMillis, TimeUnit.MILLISECONDS);
        if (r == null)
          throw new IOException("No reply to the " + type + " request.");
        return r;
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
    }
  }

  /** A channel that the server opens; acceptChannel decides on a thread of its own. */
  protected class AcceptedChannel extends AbstractServerChannel {

    private final String type;

    AcceptedChannel(String type) {
      super(type, requestHandlers(), null);
      this.type = type;
      watch(this);
    }

    public String getType() {
      return type;
    }

    public String getId() {
      return String.valueOf(getChannelId());
    }

    @Override
    protected OpenFuture doInit(Buffer params) {
      // The future goes back to sshd at once and is settled on the thread below, so acceptChannel
      // may take its time without holding sshd's thread.
      OpenFuture f = new DefaultOpenFuture(this, new Object());
      // The parameters are copied because the thread reads them after doInit has returned.
      Buffer copy = new ByteArrayBuffer(params.getCompactData());
      Thread t = new Thread(() -> {
        if (acceptChannel(this, copy)) {
          f.setOpened();
          // The connection service sends the confirmation on this signal.
          signalChannelOpenSuccess();
          accepted(getId());
        } else {
          // The refusal reaches the server with reason SSH_OPEN_ADMINISTRATIVELY_PROHIBITED.
          f.setException(new SshChannelOpenException(getChannelId(),
              SshConstants.SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, "Refused by the application."));
          // Removed before close, so channelClosed finds nothing and no Closed event fires for a
          // channel that was never reported open.
          sshChannels.remove(getId());
          close(true);
        }
      }, "ssh-channel-open");
      // A daemon thread, so a pending decision does not keep the process alive.
      t.setDaemon(true);
      t.start();
      return f;
    }

    @Override
    protected void doWriteData(byte[] data, int off, long len) throws IOException {
      received(this, data, off, len);
    }

    @Override
    protected void doWriteExtendedData(byte[] data, int off, long len) throws IOException {
      received(this, data, off, len);
    }

    @Override
    public void handleEof() throws IOException {
      super.handleEof();
      channelEof(getId());
    }
  }

}
