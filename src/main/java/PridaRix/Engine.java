/*
 * Runs a TCP listener whose accept thread passes each socket to accepted. There the application
 * may refuse it; otherwise it gets a ConnectionData and a Conn, both registered under one id in
 * entries and conns, and a reader thread is started. Each reader may do the SSL handshake, then
 * reads in a loop and frames the bytes into DataIn calls. At the end it removes the id from both
 * maps and raises Disconnected. The lock object serializes events and is also the wait/notify
 * channel that holds readers while AcceptData is false, and sends from any thread are serialized
 * per connection on the Conn object.
 */
package PridaRix;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Engine of the Ipdaemon component: a TCP server with one thread that accepts and one thread per
 * connection that reads. Incoming data is raised in DataIn events, cut at the connection's EOL
 * (or at CR, LF or CRLF in single line mode, or at MaxLineLength), or as it arrives when there is
 * no EOL. With SSL enabled (automatic or implicit start) each connection begins with a handshake
 * on SSLCert; with explicit start the application calls startSSL, normally from the DataIn event
 * of the request that asks for it. Events are raised one at a time, under the component's lock.
 */
public class Engine implements java.io.Serializable {

  public boolean initializing = false;

  /**
   * setSSLStartMode checks the mode by range, so these values must stay 0 to 3 in this order;
   * AUTOMATIC and IMPLICIT both make read do the handshake before any data.
   */
  private static final int SSL_AUTOMATIC = 0, SSL_IMPLICIT = 1, SSL_EXPLICIT = 2, SSL_NONE = 3;

  private IpComponent owner = null;
  /**
   * Monitor shared with the owner: every fire call is made while holding it, and readers wait on
   * it in dataIn until setAcceptData or close calls notifyAll.
   */
  private Object lock = null;
  private boolean guiMode = false;
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;

  private int connectionBacklog = 5;
  private int defaultIdleTimeout = 0;
  private int defaultMaxLineLength = 2048;
  private int defaultTimeout = 0;
  private int localPort = 0;
  private int sslStartMode = SSL_NONE;
  private byte[] defaultEOL = new byte[0];
  private boolean defaultSingleLineMode = false;
  private boolean keepAlive = false;
  private boolean linger = true;
  private boolean sslAuthenticateClients = false;
  private String localHost = "";
  private CertificateImpl sslCert = null;

  /**
   * Transient, so null after deserialization; it is non-null exactly while listening.
   */
  private transient ServerSocket server = null;
  /**
   * Incremented under the lock, so ids run "1", "2", ... and are never reused, not even after
   * reset.
   */
  private int nextId = 1;
  /**
   * Both maps hold the same ids, added together in accepted and removed together at the end of
   * read; entries is what getConnectionEntries exposes and conns carries the sockets. They are
   * synchronized wrappers, so iterating them must hold the map's monitor, as shutdown does.
   */
  private transient Map<String, ConnectionData> entries = Collections.synchronizedMap(new LinkedHashMap<String, ConnectionData>());
  private transient Map<String, Conn> conns = Collections.synchronizedMap(new LinkedHashMap<String, Conn>());

  /**
   * The socket and streams of one connection.
   */
  private static class Conn {
    final String id;
    final ConnectionData data;
    /**
     * socket, in and out are volatile because handshake replaces them with the SSL layer while
     * send may read them from another thread.
     */
    volatile Socket socket;
    volatile InputStream in;
    volatile OutputStream out;
    /**
     * Set after the Conn is registered, just before the thread starts.
     */
    Thread reader;
    /**
     * Written by interrupt and read by the sendFile loop on another thread.
     */
    volatile boolean interrupted = false;
    /**
     * Used only by the reader thread in frame; it persists across reads, so a CR that ends one
     * read and an LF that starts the next still count as one line end.
     */
    boolean afterCR = false;

    Conn(String id, ConnectionData data, Socket socket) throws IOException {
      this.id = id;
      this.data = data;
      this.socket = socket;
      this.in = socket.getInputStream();
      this.out = socket.getOutputStream();
    }
  }

  public Engine(IpComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  /** The server and its connections are not serialized: a deserialized engine is not listening. */
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Transient fields come back null, so the maps are recreated empty for later lookups and puts.
    entries = Collections.synchronizedMap(new LinkedHashMap<String, ConnectionData>());
    conns = Collections.synchronizedMap(new LinkedHashMap<String, Conn>());
  }

  public boolean isDesignTime() { return true; }
  public void setGuiMode(boolean v) { guiMode = v; }

  public int getConnectionBacklog() { return connectionBacklog; }
  public void setConnectionBacklog(int v) throws EngineException { connectionBacklog = v; }
  public int getDefaultIdleTimeout() { return defaultIdleTimeout; }
  public void setDefaultIdleTimeout(int v) throws EngineException { defaultIdleTimeout = v; }
  public int getDefaultMaxLineLength() { return defaultMaxLineLength; }
  public void setDefaultMaxLineLength(int v) throws EngineException { defaultMaxLineLength = v; }
  public int getDefaultTimeout() { return defaultTimeout; }
  public void setDefaultTimeout(int v) throws EngineException { defaultTimeout = v; }
  public byte[] getDefaultEOL() { return defaultEOL; }
  /**
   * A null EOL becomes empty, which means no framing unless single line mode is on.
   */
  public void setDefaultEOL(byte[] v) throws EngineException { defaultEOL = v == null ? new byte[0] : v; }
  public boolean isDefaultSingleLineMode() { return defaultSingleLineMode; }
  public void setDefaultSingleLineMode(boolean v) throws EngineException { defaultSingleLineMode = v; }
  public boolean isKeepAlive() { return keepAlive; }
  public void setKeepAlive(boolean v) throws EngineException { keepAlive = v; }
  public boolean isLinger() { return linger; }
  public void setLinger(boolean v) throws EngineException { linger = v; }
  public boolean isSSLAuthenticateClients() { return sslAuthenticateClients; }
  public void setSSLAuthenticateClients(boolean v) throws EngineException { sslAuthenticateClients = v; }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public CertificateImpl getSSLCert() { return sslCert; }
  public void setSSLCert(CertificateImpl v) throws EngineException { sslCert = v; }
  public String getEncoding() { return settings.value("encoding", "UTF-8"); }
  public Map getConnectionEntries() { return entries; }

  public int getSSLStartMode() { return sslStartMode; }
  public void setSSLStartMode(int v) throws EngineException {
    if (v < SSL_AUTOMATIC || v > SSL_NONE)
      throw new EngineException(601, "Invalid SSL start mode: " + v);
    sslStartMode = v;
  }
  public boolean isSSLEnabled() { return sslStartMode != SSL_NONE; }
  public void setSSLEnabled(boolean v) throws EngineException {
    // Enabling switches to automatic only when SSL is currently off, so an implicit or explicit
    // mode already set is kept; disabling sets mode 3.
    if (v != isSSLEnabled())
      setSSLStartMode(v ? SSL_AUTOMATIC : SSL_NONE);
  }

  /**
   * While listening on port 0, the port the system picked.
   */
  public int getLocalPort() {
    ServerSocket s = server;
    // For example, with LocalPort 0 and the system binding 51234 this returns 51234; once
    // listening stops it returns 0 again.
    return s != null && localPort == 0 ? s.getLocalPort() : localPort;
  }
  public void setLocalPort(int v) throws EngineException {
    if (server != null)
      throw new EngineException(602, "LocalPort cannot be changed while listening.");
    localPort = v;
  }

  public String getConfiguration(String s) throws EngineException {
    return settings.config(s);
  }

  public void handleException(EngineException e) {
    lastError = e;
  }

  // ---------------------------------------------------------------- listening

  public boolean isListening() { return server != null; }

  public void setListening(boolean v) throws EngineException {
    if (v == isListening())
      return;
    // Closing the server socket makes the blocked accept throw, and because isClosed is then true
    // the accept thread exits without raising Error. Open connections keep running; shutdown
    // closes them.
    if (!v) {
      try {
        server.close();
      }
      catch (IOException e) {
      }
      server = null;
      return;
    }
    // Checked before binding, so a missing certificate fails here rather than at the first
    // handshake.
    if (isSSLEnabled() && sslCert == null)
      throw new EngineException(603, "SSL is enabled but no SSLCert is set.");
    final ServerSocket s;
    try {
      s = new ServerSocket();
      // Reuse address must be set before bind to take effect.
      s.setReuseAddress(true);
      // An empty LocalHost binds every local address; the backlog bounds connections waiting to be
      // accepted.
      s.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort) : new InetSocketAddress(localPort),
          connectionBacklog);
    }
    catch (IOException e) {
      throw new EngineException(e, 604, "Cannot listen on port " + localPort + ": " + e.getMessage());
    }
    server = s;
    Thread t = new Thread("daemon accept " + s.getLocalPort()) {
      public void run() {
        while (!s.isClosed()) {
          Socket a = null;
          try {
            a = s.accept();
            accepted(a);
          }
          catch (IOException e) {
            if (a != null)
              try {
                a.close();
              }
              catch (IOException x) {
              }
            // After close the exception is the normal stop signal and is not reported; any other
            // failure fires Error with an empty connection id, and the loop keeps accepting.
            if (!s.isClosed())
              synchronized (lock) {
                owner.fireError("", 605, "Accept failed: " + e.getMessage());
              }
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  private void accepted(Socket s) throws IOException {
    // One-element array used as an out parameter: a handler sets accept[0] false to refuse, and
    // the socket is then closed before any id is used.
    boolean[] accept = {true};
    synchronized (lock) {
      owner.fireConnectionRequest(s.getInetAddress().getHostAddress(), s.getPort(), accept);
    }
    if (!accept[0]) {
      s.close();
      return;
    }
    s.setKeepAlive(keepAlive);
    // With Linger false, SO_LINGER is set with timeout 0, so close discards unsent data and resets
    // the connection; true leaves the system default.
    if (!linger)
      s.setSoLinger(true, 0);
    final String id;
    final Conn c;
    // Id assignment, setup, registration and Connected all happen under the lock, so no handler
    // sees a half-built connection, and a Connected handler can already send by id.
    synchronized (lock) {
      id = String.valueOf(nextId++);
      // The setters that act on the connection go through the engine.
      ConnectionData d = new ConnectionData(id, s.getInetAddress().getHostAddress(), s.getPort()) {
        public void setDataToSend(byte[] v) throws EngineException { send(id, v); }
        public void setAcceptData(boolean v) throws EngineException {
          synchronized (lock) {
            super.setAcceptData(v);
            lock.notifyAll();
          }
        }
        public void setConnected(boolean v) throws EngineException {
          super.setConnected(v);
          if (!v)
            disconnect(id);
        }
      };
      // Copies the engine defaults into the connection; EngineExceptions from these setters are
      // caught, so they never refuse a connection.
      try {
        d.setLocalAddress(s.getLocalAddress().getHostAddress());
        d.setConnected(true);
        d.setEOL(defaultEOL);
        d.setMaxLineLength(defaultMaxLineLength);
        d.setSingleLineMode(defaultSingleLineMode);
        d.setIdleTimeout(defaultIdleTimeout);
        d.setTimeout(defaultTimeout);
        d.setAcceptData(true);
      }
      catch (EngineException e) {
      }
      c = new Conn(id, d, s);
      entries.put(id, d);
      conns.put(id, c);
      owner.fireConnected(id, 0, "OK");
    }
    // The reader is started outside the lock.
    c.reader = new Thread("daemon connection " + id) {
      public void run() {
        read(c);
      }
    };
    c.reader.setDaemon(true);
    c.reader.start();
  }

  /**
   * The reading loop of one connection; it ends with the Disconnected event.
   */
  private void read(Conn c) {
    int code = 0;
    String why = "Connection closed by the peer.";
    try {
      // Explicit mode waits for startSSL from an event; mode 3 never does a handshake.
      if (sslStartMode == SSL_AUTOMATIC || sslStartMode == SSL_IMPLICIT)
        handshake(c);
      synchronized (lock) {
        owner.fireReadyToSend(c.id);
      }
      List<Byte> pending = new ArrayList<Byte>();
      byte[] buf = new byte[8192];
      while (true) {
        int n;
        try {
          // Reapplied before every read, so a changed IdleTimeout takes effect at the next read:
          // 30 gives 30000 ms, and 0 waits forever.
          c.socket.setSoTimeout(c.data.getIdleTimeout() * 1000);
          n = c.in.read(buf);
        }
        catch (SocketTimeoutException e) {
          code = 606;
          why = "Idle timeout.";
          break;
        }
        // -1 means the peer closed the stream; code stays 0 with the default reason.
        if (n < 0)
          break;
        // Framing and DataIn run under the lock, so events stay serialized with those of other
        // connections.
        synchronized (lock) {
          frame(c, pending, buf, n);
        }
      }
      synchronized (lock) {
        // Bytes left without a line end are raised at the end with EOL false, also after an idle
        // timeout.
        if (!pending.isEmpty())
          dataIn(c, bytes(pending, pending.size()), false);
      }
    }
    catch (IOException | EngineException e) {
      // When disconnect or shutdown closed the socket, the failing read is reported as code 0
      // "Disconnected."; any other failure gives 607 with the exception's message.
      if (c.socket.isClosed()) {
        why = "Disconnected.";
      }
      else {
        code = 607;
        why = e.getMessage();
      }
    }
    // Runs on every exit path; removal from both maps and Disconnected happen together under the
    // lock, so the id is gone when the handler runs.
    close(c);
    synchronized (lock) {
      conns.remove(c.id);
      entries.remove(c.id);
      owner.fireDisconnected(c.id, code, why);
    }
  }

  /**
   * Adds the bytes read to pending and raises the lines that are complete.
   */
  private void frame(Conn c, List<Byte> pending, byte[] buf, int n) {
    // Settings are read again for each chunk, so a change made in a DataIn handler applies from
    // the next chunk read.
    byte[] eol = c.data.getEOL() == null ? new byte[0] : c.data.getEOL();
    boolean single = c.data.getSingleLineMode();
    int max = c.data.getMaxLineLength();
    // With no EOL and single line mode off, each read passes through whole with EOL false, and
    // pending stays unused.
    if (eol.length == 0 && !single) {
      dataIn(c, Arrays.copyOf(buf, n), false);
      return;
    }
    for (int i = 0; i < n; i++) {
      byte b = buf[i];
      if (single && (b == '\n' || b == '\r')) {
        // A CR followed by LF is one line end: the LF after a CR that ended a line is dropped.
        if (b == '\n' && c.afterCR) {
          c.afterCR = false;
          continue;
        }
        dataIn(c, bytes(pending, pending.size()), true);
        pending.clear();
        c.afterCR = b == '\r';
        continue;
      }
      c.afterCR = false;
      pending.add(b);
      // Example with EOL CRLF and input "ab\r\ncd": after the LF, pending ends with the EOL, so
      // "ab" is raised with EOL true and "cd" waits in pending. In single line mode the EOL
      // property is not used.
      if (!single && endsWith(pending, eol)) {
        dataIn(c, bytes(pending, pending.size() - eol.length), true);
        pending.clear();
      }
      else if (max > 0 && pending.size() >= max) {
        dataIn(c, bytes(pending, pending.size()), false);
        pending.clear();
      }
    }
  }

  /**
   * Raises DataIn when the connection accepts data; while AcceptData is false it waits.
   */
  private void dataIn(Conn c, byte[] text, boolean eol) {
    // Called with the lock held; wait releases it, so other connections and setAcceptData can run.
    // Close's notifyAll ends the wait once the socket is closed, and the data is then still
    // raised; an interrupt returns without raising this chunk.
    while (!c.data.getAcceptData() && !c.socket.isClosed())
      try {
        lock.wait();
      }
      catch (InterruptedException e) {
        return;
      }
    owner.fireDataIn(c.id, text, eol);
  }

  private static boolean endsWith(List<Byte> l, byte[] eol) {
    // Compares the last eol.length bytes; the Byte values are unboxed, so the comparison is by
    // value.
    if (l.size() < eol.length)
      return false;
    for (int i = 0; i < eol.length; i++)
      if (l.get(l.size() - eol.length + i) != eol[i])
        return false;
    return true;
  }

  private static byte[] bytes(List<Byte> l, int n) {
    // Copies the first n bytes; frame passes the size minus the EOL length to drop the terminator.
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++)
      b[i] = l.get(i);
    return b;
  }

  // ---------------------------------------------------------------- SSL

  /**
   * Puts a server SSL layer on the connection's socket and completes the handshake; with
   * SSLAuthenticateClients the client's certificate is asked for and the SSLClientAuthentication
   * event decides on it.
   */
  private void handshake(final Conn c) throws EngineException, IOException {
    if (sslCert == null)
      throw new EngineException(603, "No SSLCert is set.");
    SSLSocket ss;
    try {
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(sslCert.getKeyManagers(), new TrustManager[] {new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
          // Only the leaf chain[0] goes to the handler; accept starts false, so the certificate is
          // refused unless the handler sets accept[0] true.
          X509Certificate x = chain[0];
          boolean[] accept = {false};
          synchronized (lock) {
            owner.fireSSLClientAuthentication(c.id, x.getEncoded(), x.getSubjectX500Principal().getName(),
                x.getIssuerX500Principal().getName(), "Client certificate not verified", accept);
          }
          if (!accept[0])
            throw new CertificateException("The client certificate was refused.");
        }
        public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
          // Used only as a server, so a server chain is never accepted.
          throw new CertificateException("Not a client.");
        }
        public X509Certificate[] getAcceptedIssuers() {
          // An empty list, so no CA names are suggested to the client.
          return new X509Certificate[0];
        }
      }}, null);
      // Layers TLS over the connected socket; autoClose true means closing the SSL socket also
      // closes the plain one.
      ss = (SSLSocket) ctx.getSocketFactory().createSocket(c.socket, null, true);
    }
    catch (EngineException e) {
      throw e;
    }
    catch (Exception e) {
      throw new EngineException(e, 608, "Cannot start SSL: " + e.getMessage());
    }
    ss.setUseClientMode(false);
    if (sslAuthenticateClients)
      ss.setNeedClientAuth(true);
    // The handshake is bounded by the connection Timeout in seconds, and 0 means no limit; the
    // read loop replaces this with IdleTimeout before its next read.
    ss.setSoTimeout(c.data.getTimeout() * 1000);
    ss.startHandshake();
    SSLSession session = ss.getSession();
    // The socket and streams are swapped only after a successful handshake, and the reader's next
    // read then uses the SSL stream; on failure the plain socket stays in place.
    c.socket = ss;
    c.in = ss.getInputStream();
    c.out = ss.getOutputStream();
    synchronized (lock) {
      owner.fireSSLStatus(c.id, "Negotiated " + session.getProtocol() + " with " + session.getCipherSuite());
    }
  }

  /**
   * Starts SSL on a connection; call it from the connection's DataIn event (or before the peer
   * sends anything more), since the handshake reads from the connection.
   */
  public void startSSL(Object id) throws EngineException {
    Conn c = conn(id);
    try {
      // The handshake runs on the caller's thread; from a DataIn handler that is the connection's
      // own reader, so no other read is in progress.
      handshake(c);
    }
    catch (IOException e) {
      throw new EngineException(e, 608, "SSL handshake failed: " + e.getMessage());
    }
  }

  // ---------------------------------------------------------------- sending

  private Conn conn(Object id) throws EngineException {
    // Ids are matched through String.valueOf, so 3 and "3" find the same connection; an unknown id
    // throws 609.
    Conn c = conns.get(String.valueOf(id));
    if (c == null)
      throw new EngineException(609, "No connection " + id + ".");
    return c;
  }

  public void send(String id, byte[] data) throws EngineException {
    Conn c = conn(id);
    try {
      // Holding the Conn's monitor keeps sendLine, sendFile and DataToSend writes from
      // interleaving on one connection; BytesSent grows only after the flush succeeds.
      synchronized (c) {
        c.out.write(data);
        c.out.flush();
        c.data.setBytesSent(c.data.getBytesSent() + data.length);
      }
    }
    catch (IOException e) {
      throw new EngineException(e, 610, "Cannot send to connection " + id + ": " + e.getMessage());
    }
  }

  /**
   * Sends the line and the connection's EOL (CRLF when it has none).
   */
  public void sendLine(String id, String line) throws EngineException {
    Conn c = conn(id);
    // Example: with an empty EOL, "QUIT" is sent as Q U I T CR LF, 6 bytes.
    byte[] eol = c.data.getEOL() == null || c.data.getEOL().length == 0 ? new byte[] {'\r', '\n'} : c.data.getEOL();
    // The charset comes from the "encoding" setting, UTF-8 by default.
    byte[] b = line.getBytes(Charset.forName(getEncoding()));
    byte[] all = Arrays.copyOf(b, b.length + eol.length);
    System.arraycopy(eol, 0, all, b.length, eol.length);
    send(id, all);
  }

  public void sendFile(String id, String fileName) throws EngineException {
    Conn c = conn(id);
    // Cleared at the start so an earlier interrupt does not stop this transfer.
    c.interrupted = false;
    int total = 0;
    try (InputStream in = new FileInputStream(fileName)) {
      byte[] buf = new byte[8192];
      int n;
      synchronized (c) {
        // The flag is checked per block of up to 8192 bytes, so an interrupt stops after the
        // current block; what was written is still flushed and counted, and the method returns
        // normally. The monitor is held for the whole file, so other sends on this connection
        // wait.
        while ((n = in.read(buf)) > 0 && !c.interrupted) {
          c.out.write(buf, 0, n);
          total += n;
        }
        c.out.flush();
        c.data.setBytesSent(c.data.getBytesSent() + total);
      }
    }
    catch (IOException e) {
      throw new EngineException(e, 610, "Cannot send " + fileName + " to connection " + id + ": " + e.getMessage());
    }
  }

  /**
   * Stops a sendFile in progress on the connection.
   */
  public void interrupt(String id) throws EngineException {
    conn(id).interrupted = true;
  }

  // ---------------------------------------------------------------- closing

  private void close(Conn c) {
    try {
      c.socket.close();
    }
    catch (IOException e) {
    }
    synchronized (lock) {
      // Wakes readers blocked in dataIn so they see the socket closed.
      lock.notifyAll();
    }
  }

  /**
   * Closes the connection; its reading thread then raises Disconnected.
   */
  public void disconnect(Object id) throws EngineException {
    close(conn(id));
  }

  /**
   * Stops listening and closes every connection, waiting for their Disconnected events.
   */
  public void shutdown() throws EngineException {
    setListening(false);
    List<Conn> all;
    // The copy is taken under the map's monitor, as iterating a synchronized map requires; the
    // sockets are closed outside it.
    synchronized (conns) {
      all = new ArrayList<Conn>(conns.values());
    }
    for (Conn c : all)
      close(c);
    for (Conn c : all)
      try {
        // Skips the calling reader thread, which would otherwise wait on itself; each other reader
        // gets up to 5 s to raise Disconnected.
        if (c.reader != Thread.currentThread())
          c.reader.join(5000);
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag, so the remaining joins in the loop throw at once and are
        // skipped.
        Thread.currentThread().interrupt();
      }
  }

  public void doEvents() throws EngineException {
  }

  public void reset() throws EngineException {
    // Connections are closed first, then the fields get their initial values back; nextId is kept,
    // so ids keep rising.
    shutdown();
    connectionBacklog = 5;
    defaultIdleTimeout = 0;
    defaultMaxLineLength = 2048;
    defaultTimeout = 0;
    localPort = 0;
    sslStartMode = SSL_NONE;
    defaultEOL = new byte[0];
    defaultSingleLineMode = keepAlive = sslAuthenticateClients = false;
    linger = true;
    localHost = "";
    sslCert = null;
    // Clearing settings returns the encoding to UTF-8.
    settings.clear();
  }

  public void dispose() throws EngineException {
    // Unlike reset, this keeps the properties and settings.
    shutdown();
  }

}
