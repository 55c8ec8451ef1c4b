/*
 * Runs one remote command over rexec with the commons-net RExecClient and turns its two output
 * streams into stdout and stderr events. execute connects, logs on and starts one daemon pump
 * thread per stream; each read goes through deliver, which splits the bytes on the stream's
 * separator and passes the pieces to fire. The pump threads, deliver and disconnect synchronize on
 * the lock object given by the owner. The open counter tracks the streams still being read, and
 * the last one to end closes the connection. A command must be started with execute or
 * setConnected(true) before send or setStdin will write anything.
 */
package PridaRix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.apache.commons.net.bsd.RExecClient;

/**
 * Engine of the Rexec component, on the commons-net rexec client with a separate error stream.
 * execute logs on and starts the command; its output then comes in Stdout and Stderr events (cut
 * at EOL and ErrEOL when they are set, else as it arrives), Stdin and send write to its input,
 * and when the output ends EOF is set and the connection closes. A refusal by the server (a
 * wrong password, an unknown command) is kept in ErrorMessage.
 */
public class RexecEngine implements java.io.Serializable {

  public boolean initializing = false;

  private EngineCallback owner = null;
  /**
   * Monitor shared with the owner; pump threads and deliver hold it while they touch output
   * buffers, eof, open and client.
   */
  private Object lock = null;
  private boolean guiAvailable = false;
  /**
   * Null while no command runs; assigned only after rexec has accepted the command, so isConnected
   * stays false during connect and log-on.
   */
  private transient RExecClient client = null;
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;

  private String command = "";
  private String localHost = "";
  private String remoteHost = "";
  private String remotePassword = "";
  private String remoteUser = "";
  private int localPort = 0;
  private int remotePort = RExecClient.DEFAULT_PORT;
  private int timeout = 60;
  /**
   * An empty separator turns line splitting off, so each read is raised as it arrives; the same
   * holds for errEol on the error stream.
   */
  private byte[] eol = new byte[0];
  private byte[] errEol = new byte[0];
  /**
   * Hold everything each stream has delivered since the last execute; they are transient, so
   * readObject makes empty ones.
   */
  private transient ByteArrayOutputStream stdout = new ByteArrayOutputStream();
  private transient ByteArrayOutputStream stderr = new ByteArrayOutputStream();
  private int bytesSent = 0;
  /**
   * Written by the stdout pump thread and read from other threads through isEOF, hence volatile.
   */
  private volatile boolean eof = false;
  private String errorMessage = "";
  private FirewallImpl firewall = null;
  /**
   * Number of output streams still being read; execute sets it to 2 and each pump thread lowers it
   * by one under the lock.
   */
  private int open = 0;

  public RexecEngine(EngineCallback owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  /** The output of a command belongs to its connection: a deserialized engine starts with none. */
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    stdout = new ByteArrayOutputStream();
    stderr = new ByteArrayOutputStream();
  }

  public boolean isGuiCheckEnabled() { return true; }
  public void setGuiAvailable(boolean v) { guiAvailable = v; }

  public String getCommand() { return command; }
  public void setCommand(String v) throws EngineException { command = v == null ? "" : v; }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public String getRemoteHost() { return remoteHost; }
  public void setRemoteHost(String v) throws EngineException { remoteHost = v == null ? "" : v; }
  public String getRemotePassword() { return remotePassword; }
  public void setRemotePassword(String v) throws EngineException { remotePassword = v == null ? "" : v; }
  public String getRemoteUser() { return remoteUser; }
  public void setRemoteUser(String v) throws EngineException { remoteUser = v == null ? "" : v; }
  public int getLocalPort() { return localPort; }
  public void setLocalPort(int v) throws EngineException { localPort = v; }
  public int getRemotePort() { return remotePort; }
  public void setRemotePort(int v) throws EngineException { remotePort = v; }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException { timeout = v; }
  public byte[] getEOL() { return eol; }
  public void setEOL(byte[] v) throws EngineException { eol = v == null ? new byte[0] : v; }
  public byte[] getErrEOL() { return errEol; }
  public void setErrEOL(byte[] v) throws EngineException { errEol = v == null ? new byte[0] : v; }
  public FirewallImpl getFirewall() { return firewall; }
  public void setFirewall(FirewallImpl v) throws EngineException { firewall = v; }
  public String getCharset() { return settings.value("charset", "UTF-8"); }

  /** All that each stream has given since the command started. */
  public byte[] getStdout() { return stdout.toByteArray(); }
  public byte[] getStderr() { return stderr.toByteArray(); }
  public int getBytesSent() { return bytesSent; }
  public boolean isEOF() { return eof; }
  public String getErrorMessage() { return errorMessage; }

  public boolean isConnected() {
    RExecClient c = client;
    return c != null && c.isConnected();
  }

  /**
   * True starts the stored command only when none is running and does nothing otherwise; false
   * always goes through disconnect.
   */
  public void setConnected(boolean v) throws EngineException {
    if (v && !isConnected())
      execute(command);
    else if (!v)
      disconnect();
  }

  /**
   * Writes the data to the command's input.
   */
  public void setStdin(byte[] v) throws EngineException {
    send(v == null ? new byte[0] : v);
  }

  /**
   * bytesSent grows only after write and flush both succeed, so a failed send leaves the count
   * unchanged.
   */
  public void send(byte[] data) throws EngineException {
    RExecClient c = client;
    if (c == null || !c.isConnected())
      throw new EngineException(501, "Not connected.");
    try {
      // the stream is taken once: the reply may end the command before flush
      OutputStream out = c.getOutputStream();
      out.write(data);
      out.flush();
      bytesSent += data.length;
    }
    catch (IOException e) {
      throw new EngineException(e, 502, "Cannot send: " + e.getMessage());
    }
  }

  public String config(String s) throws EngineException {
    return settings.config(s);
  }

  public void reportError(EngineException e) {
    lastError = e;
  }

  /**
   * Logs on to RemoteHost and starts the command; returns once the server has accepted it.
   */
  public void execute(String cmd) throws EngineException {
    // Refuses while a command runs, because client and the buffers belong to that command.
    if (isConnected())
      throw new EngineException(503, "A command is running already.");
    if (remoteHost.length() == 0)
      throw new EngineException(504, "RemoteHost is not set.");
    command = cmd == null ? "" : cmd;
    // Clear every per-command result, so the getters describe only this command.
    eof = false;
    errorMessage = "";
    stdout.reset();
    stderr.reset();
    bytesSent = 0;
    RExecClient c = new RExecClient();
    // Timeout is in seconds; 60 becomes 60000 ms for both connecting and reading.
    c.setConnectTimeout(timeout * 1000);
    c.setDefaultTimeout(timeout * 1000);
    if (firewall != null)
      c.setProxy(firewall.toSocksProxy());
    try {
      owner.fireConnectionStatus("Connecting", 0, "Connecting to " + remoteHost + ":" + remotePort);
      // Binds locally when either LocalHost or LocalPort is set; with LocalHost empty but a port
      // given, null lets the socket choose the local address.
      if (localHost.length() > 0 || localPort > 0)
        c.connect(InetAddress.getByName(remoteHost), remotePort,
            localHost.length() > 0 ? InetAddress.getByName(localHost) : null, localPort);
      else
        c.connect(remoteHost, remotePort);
    }
    catch (IOException e) {
      throw new EngineException(e, 505, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
    }
    // Connected means the TCP connection is up; the server has not yet accepted the log-on or the
    // command.
    owner.fireConnected(0, "Connected to " + remoteHost + ":" + remotePort);
    try {
      // The last argument asks for the separate error stream that the stderr pump reads.
      c.rexec(remoteUser, remotePassword, command, true);
      // Output may pause for as long as the command likes.
      c.setSoTimeout(0);
    }
    catch (IOException e) {
      // The exception message carries the server's refusal, which is kept for ErrorMessage; c is
      // closed before client is ever assigned, so the engine stays disconnected.
      errorMessage = e.getMessage();
      close(c);
      owner.fireDisconnected(506, errorMessage);
      throw new EngineException(e, 506, "The server refused the command: " + errorMessage);
    }
    // client and open are set before either thread starts, so a stream that ends at once already
    // counts down from 2 and sees client == c.
    client = c;
    open = 2;
    pump(c, c.getInputStream(), false);
    pump(c, c.getErrorStream(), true);
  }

  /**
   * Reads one stream on its own thread and raises its events; the last to end closes the
   * connection.
   */
  private void pump(final RExecClient c, final InputStream in, final boolean err) {
    // Each stream gets its own thread because both can block on reads independently.
    Thread t = new Thread("rexec " + (err ? "stderr" : "stdout")) {
      public void run() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
          int n;
          // The loop ends when read returns -1 at the end of the stream.
          while ((n = in.read(buf)) > 0)
            deliver(line, buf, n, err);
        }
        catch (IOException e) {
          // A read that fails because disconnect already closed the socket raises no error event.
          if (c.isConnected())
            owner.fireError(507, "Read failed: " + e.getMessage());
        }
        // A partial line still held at the end is raised without isEol, so no received bytes are
        // lost.
        synchronized (lock) {
          if (line.size() > 0)
            fire(line.toByteArray(), false, err);
          // Only the stdout stream sets EOF; the end of the error stream does not.
          if (!err)
            eof = true;
          // The client == c check stops threads of a connection that disconnect or a new execute
          // has replaced from closing it or raising a second Disconnected.
          if (--open == 0 && client == c) {
            close(c);
            owner.fireDisconnected(0, "The command has ended.");
          }
        }
      }
    };
    // Daemon threads do not keep the JVM alive while a command is still producing output.
    t.setDaemon(true);
    t.start();
  }

  /**
   * Raises the complete lines in line+data (or all of it when there is no EOL) and keeps the rest.
   */
  private void deliver(ByteArrayOutputStream line, byte[] buf, int n, boolean err) {
    // Separator picked per stream: errEol for stderr, eol for stdout.
    byte[] sep = err ? errEol : eol;
    synchronized (lock) {
      (err ? stderr : stdout).write(buf, 0, n);
      // With no separator each read is raised as its own copy of the n bytes, with isEol false.
      if (sep.length == 0) {
        byte[] b = new byte[n];
        System.arraycopy(buf, 0, b, 0, n);
        fire(b, false, err);
        return;
      }
      line.write(buf, 0, n);
      byte[] d = line.toByteArray();
      int start = 0;
      // Example with separator 13,10 and "ab" held from before: reading "c\r\nde\r" gives d =
      // "abc\r\nde\r". A match at i=3 raises "abc" with isEol true and sets start to 5. No further
      // match exists, so "de\r" is kept; its final \r can still pair with a \n in the next read.
      for (int i = 0; i + sep.length <= d.length; i++) {
        boolean match = true;
        for (int k = 0; k < sep.length && match; k++)
          match = d[i + k] == sep[k];
        if (match) {
          byte[] b = new byte[i - start];
          System.arraycopy(d, start, b, 0, b.length);
          fire(b, true, err);
          start = i + sep.length;
          // Resumes scanning at start after the loop's increment, so the bytes of a found
          // separator are not matched again.
          i = start - 1;
        }
      }
      // Keeps only the bytes after the last separator as the start of the next line.
      line.reset();
      line.write(d, start, d.length - start);
    }
  }

  private void fire(byte[] b, boolean isEol, boolean err) {
    if (err)
      owner.fireStderr(b, isEol);
    else
      owner.fireStdout(b, isEol);
  }

  /**
   * Errors on closing are ignored, because the connection is being dropped anyway.
   */
  private static void close(RExecClient c) {
    try {
      c.disconnect();
    }
    catch (IOException e) {
    }
  }

  /**
   * client is cleared under the lock so a pump thread that ends at the same moment sees client !=
   * c and stays silent; Disconnected is raised here only if the socket was still open.
   */
  public void disconnect() throws EngineException {
    RExecClient c = client;
    if (c == null)
      return;
    synchronized (lock) {
      client = null;
    }
    if (c.isConnected()) {
      close(c);
      owner.fireDisconnected(0, "Disconnected.");
    }
  }

  /**
   * Events are raised by the pump threads as data arrives, so there is nothing to process here.
   */
  public void doEvents() throws EngineException {
  }

  public void interrupt() throws EngineException {
    disconnect();
  }

  /**
   * Stops any running command first, then restores every property and result to its initial value.
   */
  public void reset() throws EngineException {
    disconnect();
    command = localHost = remoteHost = remotePassword = remoteUser = errorMessage = "";
    localPort = 0;
    remotePort = RExecClient.DEFAULT_PORT;
    timeout = 60;
    eol = new byte[0];
    errEol = new byte[0];
    stdout.reset();
    stderr.reset();
    bytesSent = 0;
    eof = false;
    firewall = null;
    // Also drops every value set through config.
    settings.clear();
  }

  public void dispose() throws EngineException {
    disconnect();
  }

}
