/*
 * Keeps one UDP socket open while Active, plus a daemon thread that blocks on it and hands each
 * datagram to packetIn; setActive(false) ends that thread by closing the socket. PacketIn is
 * raised under the shared lock, while receive errors are raised without it. sendPacket reuses the
 * open socket if there is one; otherwise it binds a short-lived socket for the single send. The
 * settings store behind config supplies the Hostname value that sendPacket reads.
 */
package PridaRix;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Engine of the Syslog component: sends RFC 3164 packets ("&lt;PRI&gt;Mmm dd hh:mm:ss HOST
 * MESSAGE") over UDP and, while Active, receives packets on LocalPort and raises PacketIn with
 * their parsed fields. The host name sent is the config setting Hostname, else this machine's
 * name.
 */
public class NetworkEngine implements java.io.Serializable {

  public boolean initializing = false;

  /**
   * Indexed by PRI / 8. The 24 names cover codes 0 to 23, so any PRI from 0 to 191 lands in range.
   */
  static final String[] FACILITIES = {"kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news",
      "uucp", "cron", "authpriv", "ftp", "ntp", "security", "console", "clock",
      "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7"};
  /**
   * Indexed by PRI % 8, codes 0 to 7.
   */
  static final String[] SEVERITIES = {"Emergency", "Alert", "Critical", "Error", "Warning", "Notice",
      "Informational", "Debug"};

  /**
   * The month is in English whatever the default locale, and the day is padded with a space to
   * width two, so day 5 becomes " 5". This is the form HEADER accepts.
   */
  private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("MMM ppd HH:mm:ss", Locale.US);
  /**
   * Group 1 is the PRI digits, 2 the timestamp, 3 the host (no spaces) and 4 the message. DOTALL
   * lets the message span line breaks.
   */
  private static final Pattern HEADER =
      Pattern.compile("<(\\d{1,3})>((?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) [ 1-3]\\d \\d\\d:\\d\\d:\\d\\d) (\\S+) (.*)", Pattern.DOTALL);
  /**
   * Fallback when the timestamp or host is missing: PRI, then everything after it.
   */
  private static final Pattern PRI = Pattern.compile("<(\\d{1,3})>(.*)", Pattern.DOTALL);

  private SyslogComponent owner = null;
  /**
   * Held while raising PacketIn, so events from the receiver thread are serialized with other code
   * that uses the same lock.
   */
  private Object lock = null;
  private boolean guiAvailable = false;
  /**
   * This field, socket and receiver are transient, so a deserialized engine starts inactive.
   */
  private transient boolean active = false;
  private String localHost = "";
  private int localPort = 514;
  private String remoteHost = "";
  private int remotePort = 514;
  /**
   * Non-null only while active. Callers copy it into a local before use, since setActive(false)
   * sets it to null.
   */
  private transient DatagramSocket socket = null;
  private transient Thread receiver = null;
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;

  public NetworkEngine(SyslogComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean shouldSetGuiAvailable() { return true; }
  public void setGuiAvailable(boolean v) { guiAvailable = v; }

  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public String getRemoteHost() { return remoteHost; }
  public void setRemoteHost(String v) throws EngineException { remoteHost = v == null ? "" : v; }
  public int getRemotePort() { return remotePort; }
  public void setRemotePort(int v) throws EngineException { remotePort = v; }

  /**
   * While active with port 0, the port the system picked.
   */
  public int getLocalPort() {
    DatagramSocket s = socket;
    // Example: with LocalPort 0 and the system having picked 50123, this returns 50123. Once
    // inactive it returns 0 again.
    return s != null && localPort == 0 ? s.getLocalPort() : localPort;
  }
  public void setLocalPort(int v) throws EngineException {
    // The socket is bound to this port only when Active turns on, so a change needs a stop and
    // start.
    if (active)
      throw new EngineException(401, "LocalPort cannot be changed while active.");
    localPort = v;
  }

  public boolean isActive() { return active; }

  /**
   * Opens the socket on LocalHost:LocalPort and starts receiving, or stops.
   */
  public void setActive(boolean v) throws EngineException {
    // Setting the same state again does nothing.
    if (v == active)
      return;
    if (!v) {
      active = false;
      // Closing makes the blocked receive throw. The loop sees isClosed and exits without raising
      // an error.
      socket.close();
      try {
        // Waits at most 5 seconds for the receiver thread to finish.
        receiver.join(5000);
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag that join cleared.
        Thread.currentThread().interrupt();
      }
      socket = null;
      return;
    }
    try {
      // An empty LocalHost binds to all local addresses.
      socket = new DatagramSocket(localHost.length() > 0
          ? new InetSocketAddress(localHost, localPort) : new InetSocketAddress(localPort));
      socket.setBroadcast(true);
    }
    catch (IOException e) {
      // On failure active stays false and no thread is started.
      throw new EngineException(e, 402, "Cannot bind to port " + localPort + ": " + e.getMessage());
    }
    active = true;
    // The thread keeps its own reference, so it tests and reads the socket it was started with
    // even after the field changes.
    final DatagramSocket s = socket;
    receiver = new Thread("syslog receiver") {
      public void run() {
        // 65536 bytes holds any UDP payload. The buffer is reused for every packet.
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
          // A fresh packet each round restores the full length, which the previous receive shrank.
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          try {
            s.receive(p);
          }
          catch (IOException e) {
            // A failure caused by closing the socket in setActive(false) is not reported. Any
            // other failure ends the thread after raising Error 403.
            if (!s.isClosed())
              owner.fireError(403, "Receive failed: " + e.getMessage());
            return;
          }
          // Copied because buf is overwritten by the next receive.
          byte[] data = new byte[p.getLength()];
          System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
          packetIn(data, p.getAddress().getHostAddress(), p.getPort());
        }
      }
    };
    // Daemon, so a running receiver does not keep the JVM alive.
    receiver.setDaemon(true);
    receiver.start();
  }

  /**
   * Parses one packet. A packet without a valid PRI gets user.Notice (13); one without the RFC
   * 3164 timestamp and host does not conform, and all after PRI is its message.
   */
  private void packetIn(byte[] data, String address, int port) {
    // Decoded as UTF-8 for parsing. The raw bytes are still passed to PacketIn.
    String s = new String(data, StandardCharsets.UTF_8);
    int pri = 13;
    String timestamp = "", host = "", message = s;
    boolean conforms = false;
    Matcher m = HEADER.matcher(s);
    Matcher p = PRI.matcher(s);
    // PRI values of 192 and up fall outside the 24 facilities times 8 severities and are rejected.
    // If both patterns fail the check, the packet keeps the defaults: "<200>x" gives user.Notice
    // with the whole text as its message.
    if (m.matches() && Integer.parseInt(m.group(1)) < 192) {
      pri = Integer.parseInt(m.group(1));
      timestamp = m.group(2);
      host = m.group(3);
      message = m.group(4);
      conforms = true;
    }
    else if (p.matches() && Integer.parseInt(p.group(1)) < 192) {
      pri = Integer.parseInt(p.group(1));
      message = p.group(2);
    }
    synchronized (lock) {
      owner.firePacketIn(pri / 8, FACILITIES[pri / 8], pri % 8, SEVERITIES[pri % 8], timestamp, host, message,
          conforms, data, address, port);
    }
  }

  /**
   * Sends "&lt;facility*8+severity&gt;timestamp host message" to RemoteHost:RemotePort.
   */
  public void sendPacket(int facility, int severity, String message) throws EngineException {
    // These checks keep facility*8+severity within 0 to 191, which is the range packetIn accepts.
    if (facility < 0 || facility > 23)
      throw new EngineException(404, "Invalid facility: " + facility);
    if (severity < 0 || severity > 7)
      throw new EngineException(404, "Invalid severity: " + severity);
    String host = settings.value("hostname", "");
    try {
      if (host.length() == 0)
        host = InetAddress.getLocalHost().getHostName().split("\\.")[0];
    }
    catch (IOException e) {
      host = "localhost";
    }
    // Example: facility 16 (local0) and severity 6 give "<134>". A null message sends an empty
    // text.
    String text = "<" + (facility * 8 + severity) + ">" + LocalDateTime.now().format(STAMP) + " " + host + " "
        + (message == null ? "" : message);
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    DatagramSocket s = socket;
    try {
      if (s != null) {
        // While active, the packet leaves from LocalPort.
        s.send(new DatagramPacket(b, b.length, InetAddress.getByName(remoteHost), remotePort));
        return;
      }
      // Port 0 lets the system pick the source port. The temporary socket is closed after the one
      // send.
      try (DatagramSocket t = localHost.length() > 0 ? new DatagramSocket(0, InetAddress.getByName(localHost))
          : new DatagramSocket()) {
        t.setBroadcast(true);
        t.send(new DatagramPacket(b, b.length, InetAddress.getByName(remoteHost), remotePort));
      }
    }
    catch (IOException e) {
      throw new EngineException(e, 405, "Cannot send to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
    }
  }

  public String config(String s) throws EngineException {
    return settings.config(s);
  }

  public void raiseError(EngineException e) {
    lastError = e;
  }

  public void doEvents() throws EngineException {
  }

  public void reset() throws EngineException {
    setActive(false);
    localHost = "";
    localPort = 514;
    // Defaults to the limited broadcast address, matching setBroadcast above.
    remoteHost = "255.255.255.255";
    remotePort = 514;
    // Also clears the Hostname setting used by sendPacket.
    settings.clear();
  }

  public void dispose() throws EngineException {
    // Stops receiving. Nothing else is held open.
    setActive(false);
  }

}
