/*
 * Logs a Sshreversetunnel on to the in-JVM SSH server of SshTestBase and checks remote port
 * forwarding by connecting to the forwarded port from the test. The tunnel helper builds the
 * component and registers a listener that writes connected, open, reconnect and error lines into
 * the shared events list, then blocks in await until connected is logged. Tests call
 * requestForwarding, use roundTrip to send one line and read one back, and drop the server's
 * sessions to drive a reconnect. The refuse flag, read by the listener on every channel open, lets
 * a test turn later opens away.
 */
package melbevan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import PridaRix.LicenseGate;

/**
 * Sshreversetunnel against an in-JVM SshServer on 127.0.0.1: a connection to the server's
 * forwarded port reaches a local echo server through the component, or the application when no
 * destination is set; the OpenRequest event can refuse; after the server drops the session the
 * component reconnects and forwards again.
 */
class SshreversetunnelTest extends SshTestBase {

  Sshreversetunnel rt;
  /**
   * Read by the listener each time a channel open arrives; setting it to true makes later opens
   * fail.
   */
  volatile boolean refuse = false;

  @AfterEach
  void dispose() throws Exception {
    // Every test calls tunnel, so rt is set by the time this runs.
    rt.dispose();
  }

  Sshreversetunnel tunnel() throws Exception {
    rt = LicenseGate.pass(new Sshreversetunnel());
    rt.addSshreversetunnelEventListener(new DefaultSshreversetunnelEventListener() {
      public void connected(SshreversetunnelConnectedEvent e) { events.add("connected"); }
      public void SSHChannelOpenRequest(SshreversetunnelSSHChannelOpenRequestEvent e) {
        events.add("open " + e.connectedPort + " " + e.originAddress);
        e.accept = !refuse;
      }
      public void SSHChannelData(SshreversetunnelSSHChannelDataEvent e) {
        // Data the application handles itself is answered in upper case.
        try {
          // Upper-cases the received data and sends it back on the same channel, so quiet comes
          // back as QUIET; an error is logged to events instead of being thrown.
          rt.sendChannelData(e.channelId, new String(e.channelData, StandardCharsets.UTF_8).toUpperCase().getBytes());
        } catch (MelbeVanException x) {
          events.add("error " + x.getMessage());
        }
      }
      public void reconnectAttempt(SshreversetunnelReconnectAttemptEvent e) {
        events.add("reconnect " + e.retryCount + "/" + e.maxRetryCount);
      }
    });
    rt.setSSHUser("user");
    rt.setSSHPassword("secret");
    // The test server's host key is accepted explicitly, so the logon does not depend on a
    // known-hosts check.
    rt.setSSHAcceptServerHostKey(server.hostKeyCertificate());
    rt.SSHLogon("127.0.0.1", server.port());
    // Blocks until the connected event is logged, so callers always receive a logged-on tunnel.
    assertEquals("connected", await("connected"));
    return rt;
  }

  static int freePort() throws Exception {
    // Binds port 0 on loopback, reads the number and closes the socket; the port is then free but
    // can be taken again before requestForwarding uses it.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  /** Sends a line to the server's forwarded port and reads the answer (null if the connection ends). */
  static String roundTrip(int port, String line) throws Exception {
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
      s.setSoTimeout(10000);
      s.getOutputStream().write((line + "\n").getBytes());
      InputStream in = s.getInputStream();
      StringBuilder b = new StringBuilder();
      // Reads one byte at a time up to a newline or the end of stream, so the answer "hello\n"
      // gives hello; a connection closed with no data gives null, which is how a refused open
      // shows.
      for (int c; (c = in.read()) >= 0 && c != '\n'; ) b.append((char) c);
      return b.length() == 0 ? null : b.toString();
    }
  }

  @Test
  void forwardsToEchoServerAndReconnects() throws Exception {
    Sshreversetunnel t = tunnel();
    // With a zero retry interval reconnects start at once; with MaxRetryCount=3 the first attempt
    // is logged as reconnect 1/3.
    t.config("RetryInterval=0");
    t.config("MaxRetryCount=3");
    int port = freePort();
    t.requestForwarding("127.0.0.1", port, "127.0.0.1", server.echo.getLocalPort());
    assertEquals("hello", roundTrip(port, "hello"));
    // The open event names the forwarded port, and the origin address ends in 127.0.0.1.
    assertTrue(await("open " + port + " ").endsWith("127.0.0.1"));

    server.dropSessions();
    assertEquals("reconnect 1/3", await("reconnect"));
    await("connected");
    // The same port forwards again after the reconnect without a second requestForwarding call.
    assertEquals("again", roundTrip(port, "again"));

    t.cancelForwarding("127.0.0.1", port);
    t.SSHLogoff();
    assertFalse(t.isConnected());
  }

  @Test
  void forwardsOnAllAddressesAgainAfterReconnect() throws Exception {
    Sshreversetunnel t = tunnel();
    t.config("RetryInterval=0");
    int port = freePort();
    // A null bind address must be requested again in the same way after the reconnect, since
    // roundTrip still reaches the port on loopback.
    t.requestForwarding(null, port, "127.0.0.1", server.echo.getLocalPort());
    server.dropSessions();
    await("reconnect");
    await("connected");
    assertEquals("again", roundTrip(port, "again"));
  }

  @Test
  void staysLoggedOffDuringReconnectWait() throws Exception {
    Sshreversetunnel t = tunnel();
    t.config("RetryInterval=1");
    server.dropSessions();
    await("reconnect");
    // Logging off during the retry wait must stop reconnecting: the test waits for every
    // ssh-reconnect thread to end, then checks that the tunnel did not connect again.
    t.SSHLogoff();
    for (Thread x : Thread.getAllStackTraces().keySet())
      if ("ssh-reconnect".equals(x.getName())) x.join();
    assertFalse(t.isConnected());
  }

  @Test
  void applicationHandlesDataAndRefuses() throws Exception {
    Sshreversetunnel t = tunnel();
    int port = freePort();
    // An empty destination host with port 0 leaves incoming data to the application's
    // SSHChannelData handler.
    t.requestForwarding("127.0.0.1", port, "", 0);
    assertEquals("QUIET", roundTrip(port, "quiet"));

    refuse = true;
    // With refuse set the open is rejected, the connection closes with nothing read, and roundTrip
    // returns null.
    assertNull(roundTrip(port, "refused"));
    await("open ");
    // Asking the server to listen on the echo server's port, which is already in use, fails with
    // code 1108.
    assertEquals(1108, assertThrows(MelbeVanException.class,
        () -> t.requestForwarding("127.0.0.1", server.echo.getLocalPort(), "", 0)).getCode());
  }
}
