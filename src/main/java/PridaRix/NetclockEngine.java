/*
 * Queries a time server over the Time protocol or SNTP and records the server's time, this
 * machine's time and their difference. getTime blocks, resolves both host names, opens a fresh
 * client on each call and publishes that client's close action in a volatile field, so interrupt
 * on another thread can abort the blocking read; the interrupted flag then turns the resulting
 * IOException into error 5. getAndSetTime runs getTime and hands the corrected time to the date
 * command, and reset and dispose interrupt any running request first.
 */
package PridaRix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.time.TimeTCPClient;

/**
 * Engine of the Netclock component: the time of TimeServer by the Time protocol (RFC 868, over
 * TCP, port 37) or by SNTP (port 123) through the network package's clients. ServerTime is the
 * server's time and LocalTime this machine's clock when the reply came, both as ISO-8601 UTC
 * text. getAndSetTime also sets the system clock, which only a process that may do so can: the
 * system's date command is asked, and its refusal is the component's error.
 */
public class NetclockEngine implements java.io.Serializable {

  /**
   * The only two values setProtocol accepts; 0 is the default.
   */
  private static final int TP_TIME = 0, TP_SNTP = 1;

  public boolean initializing = false;

  private NetclockEventSink owner = null;
  private Object lock = null;
  private boolean guiAvailable = false;
  private String localHost = "";
  private String timeServer = "";
  private int protocol = TP_TIME;
  private int timeout = 60;
  /**
   * 0 means the protocol's default port, chosen by getTimePort.
   */
  private int timePort = 0;
  private String localTime = "";
  private String serverTime = "";
  /**
   * Server time minus local time in milliseconds from the last getTime; positive when the server
   * is ahead.
   */
  private long offset = 0;
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;
  /**
   * Close action of the client in use, set only during getTime; null means idle.
   */
  private transient volatile java.io.Closeable client = null;
  /**
   * Set by interrupt and cleared when getTime starts, so only a failure during this request counts
   * as interrupted.
   */
  private volatile boolean interrupted = false;

  public NetclockEngine(NetclockEventSink owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isGuiDetectionEnabled() { return true; }
  public void setGuiAvailable(boolean v) { guiAvailable = v; }

  public void reportError(EngineException e) {
    lastError = e;
  }

  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public String getTimeServer() { return timeServer; }
  public void setTimeServer(String v) throws EngineException { timeServer = v == null ? "" : v; }
  public int getProtocol() { return protocol; }
  public void setProtocol(int v) throws EngineException {
    if (v != TP_TIME && v != TP_SNTP)
      throw new EngineException(2, "Invalid protocol: " + v);
    protocol = v;
  }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException {
    if (v < 0)
      throw new EngineException(2, "Invalid timeout: " + v);
    timeout = v;
  }

  /**
   * The port of TimeServer; 0 stands for the protocol's own (37 or 123).
   */
  public int getTimePort() { return timePort != 0 ? timePort : protocol == TP_SNTP ? 123 : 37; }
  public void setTimePort(int v) throws EngineException {
    if (v < 0 || v > 65535)
      throw new EngineException(2, "Invalid port: " + v);
    timePort = v;
  }
  public String getLocalTime() { return localTime; }
  public String getServerTime() { return serverTime; }
  public boolean isIdle() { return client == null; }

  public String config(String s) throws EngineException {
    return settings.config(s);
  }

  public void getTime() throws EngineException {
    if (timeServer.length() == 0)
      throw new EngineException(2, "No time server given.");
    interrupted = false;
    try {
      // An unknown host raises UnknownHostException, an IOException, so it is reported as error 3.
      InetAddress host = InetAddress.getByName(timeServer);
      InetAddress local = localHost.length() > 0 ? InetAddress.getByName(localHost) : null;
      long server, here;
      if (protocol == TP_SNTP) {
        NTPUDPClient c = new NTPUDPClient();
        c.setDefaultTimeout(Duration.ofSeconds(timeout));
        client = c::close;
        try {
          // Port 0 lets the system choose the local port; a null local address binds to any
          // address.
          c.open(0, local);
          TimeInfo info = c.getTime(host, getTimePort());
          info.computeDetails();
          here = info.getReturnTime();
          // computeDetails derives the clock offset; if it yields null, the offset counts as 0 and
          // ServerTime equals LocalTime.
          server = here + (info.getOffset() != null ? info.getOffset() : 0);
        }
        finally {
          c.close();
        }
      }
      else {
        TimeTCPClient c = new TimeTCPClient();
        // Seconds become milliseconds; 0 passes through as 0, which sockets treat as no limit.
        c.setConnectTimeout(timeout * 1000);
        c.setDefaultTimeout(timeout * 1000);
        client = c::disconnect;
        try {
          c.connect(host, getTimePort(), local, 0);
          // The protocol counts seconds from 1900: a reply of 3,900,000,000 minus 2,208,988,800
          // gives 1,691,011,200 seconds, then milliseconds, so the milliseconds part is always
          // 000.
          server = (c.getTime() - TimeTCPClient.SECONDS_1900_TO_1970) * 1000;
          // Read after the reply arrives, so the network delay shows up in the offset.
          here = System.currentTimeMillis();
        }
        finally {
          c.disconnect();
        }
      }
      offset = server - here;
      serverTime = Instant.ofEpochMilli(server).toString();
      localTime = Instant.ofEpochMilli(here).toString();
    }
    catch (IOException e) {
      // Closing the socket from interrupt makes the blocked call fail with IOException, and the
      // flag tells that apart from a network failure.
      if (interrupted)
        throw new EngineException(e, 5, "Interrupted.");
      throw new EngineException(e, 3, "Cannot get the time from " + timeServer + ": " + e);
    }
    finally {
      client = null;
    }
  }

  /**
   * Gets the time, then sets the system clock to it by the system's date command.
   */
  public void getAndSetTime() throws EngineException {
    getTime();
    // Adding the offset to the current clock accounts for the time spent since getTime returned.
    long now = System.currentTimeMillis() + offset;
    String out;
    int rc;
    try {
      // Worked: now = 12345 ms gives "@12.345"; %03d pads a remainder of 5 to "005".
      Process p = new ProcessBuilder("date", "-u", "-s", "@" + now / 1000 + "." + String.format("%03d", now % 1000))
          .redirectErrorStream(true).start();
      try (InputStream in = p.getInputStream()) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The output is read to the end before waitFor, so the process cannot stall on a full
        // pipe; stderr is merged in, so a refusal's text lands in out.
        in.transferTo(b);
        out = b.toString(StandardCharsets.UTF_8).trim();
      }
      rc = p.waitFor();
    }
    catch (IOException e) {
      throw new EngineException(e, 7, "Cannot set the system time: " + e.getMessage());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new EngineException(e, 5, "Interrupted.");
    }
    // A non-zero exit status is error 7, carrying the command's own message.
    if (rc != 0)
      throw new EngineException(7, "Cannot set the system time: " + out);
  }

  public void doEvents() throws EngineException {
    Thread.yield();
  }

  public void interrupt() throws EngineException {
    java.io.Closeable c = client;
    // The flag is set before the close, so getTime's catch already sees it when the blocked call
    // fails; errors from closing are ignored.
    interrupted = true;
    if (c != null) {
      try {
        c.close();
      }
      catch (IOException e) {
      }
    }
  }

  public void reset() throws EngineException {
    // Aborts a running request before the defaults are restored.
    interrupt();
    localHost = timeServer = localTime = serverTime = "";
    protocol = TP_TIME;
    timeout = 60;
    timePort = 0;
    offset = 0;
    settings.clear();
  }

  public void dispose() throws EngineException {
    interrupt();
  }

}
