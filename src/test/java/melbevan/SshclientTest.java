/*
 * Tests Sshclient against the in-JVM peers of SshTestServer, shared through SshTestBase. client()
 * builds a component whose listener writes every event as a line of text to the events queue.
 * Tests block on await(prefix), which drops any event that does not match, so the order of awaits
 * must follow the order the events arrive. Channel data can arrive in pieces, which awaitData
 * joins before matching. The ssh field keeps the component built by client() so that dispose runs
 * after each test.
 */
package melbevan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import PridaRix.LicenseGate;

/**
 * Sshclient against an in-JVM SshServer on 127.0.0.1: logon by password and by public key (the
 * host key checked through the event or SSHAcceptServerHostKey), exec, a shell terminal, a
 * direct-tcpip channel to an echo server, re-key, raw packets and the packet field helpers.
 */
class SshclientTest extends SshTestBase {

  /**
   * Holds only the component built by client(); others made directly in a test, such as "other",
   * are disposed by that test.
   */
  Sshclient ssh;

  @AfterEach
  void dispose() throws Exception {
    // Null when a test never called client(), as in refusesWithoutLicense.
    if (ssh != null) ssh.dispose();
  }

  /** A component behind the gate whose events go to the queue; the host key is accepted if it is the server's. */
  Sshclient client() throws Exception {
    ssh = LicenseGate.pass(new Sshclient());
    ssh.addSshclientEventListener(new DefaultSshclientEventListener() {
      // Tests expect statusCode 0 on every successful logon.
      public void connected(SshclientConnectedEvent e) { events.add("connected " + e.statusCode); }
      public void disconnected(SshclientDisconnectedEvent e) { events.add("disconnected"); }
      public void connectionStatus(SshclientConnectionStatusEvent e) { events.add("status " + e.connectionEvent); }
      public void SSHChannelData(SshclientSSHChannelDataEvent e) {
        // Each piece of data becomes one event, so a line may be split over several entries;
        // awaitData joins them.
        events.add("data " + e.channelId + " " + new String(e.channelData, StandardCharsets.UTF_8));
      }
      public void SSHChannelEOF(SshclientSSHChannelEOFEvent e) { events.add("eof " + e.channelId); }
      public void SSHChannelClosed(SshclientSSHChannelClosedEvent e) { events.add("closed " + e.channelId); }
      public void SSHChannelOpenRequest(SshclientSSHChannelOpenRequestEvent e) {
        events.add("open " + e.service + " " + e.channelId);
        // Accepts every channel the server opens, such as the forwarded-tcpip channel in
        // publicKeyLogonAndTcpIpChannel.
        e.accept = true;
      }
      public void SSHChannelRequest(SshclientSSHChannelRequestEvent e) {
        events.add("request " + e.channelId + " " + e.requestType);
        // Reports success for every channel request, for example the exit-status that follows an
        // exec.
        e.success = true;
      }
      public void SSHServerAuthentication(SshclientSSHServerAuthenticationEvent e) {
        events.add("hostkey " + e.keyAlgorithm + " " + e.fingerprint);
        // Keeps an accept the component has already set and also accepts any ecdsa-sha2-nistp256
        // key, the type that matches the server's EC 256-bit host key.
        e.accept = e.accept || "ecdsa-sha2-nistp256".equals(e.keyAlgorithm);
      }
    });
    ssh.setSSHUser("user");
    return ssh;
  }

  /** Waits until the data of the channel so far contains the text. */
  void awaitData(String channelId, String text) throws InterruptedException {
    StringBuilder got = new StringBuilder();
    // The loop joins the data of successive events for this channel until the text appears. await
    // drops events for other channels, and each await waits at most 10 s.
    while (!got.toString().contains(text))
      got.append(await("data " + channelId + " ").substring(("data " + channelId + " ").length()));
  }

  @Test
  void refusesWithoutLicense() {
    // Without LicenseGate.pass, logon throws.
    assertThrows(RuntimeException.class, () -> new Sshclient().SSHLogon("127.0.0.1", server.port()));
  }

  @Test
  void passwordLogonExecAndShell() throws Exception {
    Sshclient c = client();
    c.setSSHPassword("secret");
    c.SSHLogon("127.0.0.1", server.port());
    // The host key event arrives before connected, so the awaits follow that order.
    assertTrue(await("hostkey ").startsWith("hostkey ecdsa-sha2-nistp256 "));
    assertEquals("connected 0", await("connected"));
    assertTrue(c.isConnected());

    String exec = c.openChannel("session");
    assertEquals("session", c.getChannels().item(exec).getService());
    // The "upper" exec answers one line in upper case and then exits, so an exit-status request
    // and the channel close follow.
    c.startService(exec, "exec", "upper");
    c.sendChannelData(exec, "hello ssh\n".getBytes());
    awaitData(exec, "HELLO SSH\n");
    await("request " + exec + " exit-status");
    await("closed " + exec);
    // A closed channel is removed from getChannels, so item returns null.
    assertNull(c.getChannels().item(exec));

    String shell = c.openChannel("session");
    c.openTerminal(shell, "", 80, 24, true, "vt100");
    // setDataToSend on the channel object sends data just as sendChannelData does.
    c.getChannels().item(shell).setDataToSend("one\n");
    awaitData(shell, "echo: one\n");
    c.sendChannelData(shell, "two\n".getBytes());
    awaitData(shell, "echo: two\n");
    c.closeChannel(shell);
    await("closed " + shell);

    c.exchangeKeys();
    // Message 2 is SSH_MSG_IGNORE in the SSH transport protocol; sending it raw with one string
    // leaves the session connected.
    c.sendSSHPacket("", 2, c.setSSHParam(null, "s", "ignored"));
    assertTrue(c.isConnected());
    c.SSHLogoff();
    await("disconnected");
    assertFalse(c.isConnected());
  }

  @Test
  void handshakeStatusOncePerLogon() throws Exception {
    Sshclient c = client();
    c.setSSHPassword("secret");
    for (int i = 0; i < 2; i++) {
      c.SSHLogon("127.0.0.1", server.port());
      c.exchangeKeys();
      c.SSHLogoff();
    }
    // Two logons, each followed by exchangeKeys, yield exactly two "handshake complete" statuses,
    // so a re-key does not report it again.
    assertEquals(2, events.stream().filter("status SSH handshake complete"::equals).count());
  }

  @Test
  void publicKeyLogonAndTcpIpChannel() throws Exception {
    Sshclient c = client();
    StringWriter pem = new StringWriter();
    try (JcaPEMWriter w = new JcaPEMWriter(pem)) {
      // The user's private key is written as PEM with Bouncy Castle and given to the component as
      // a Certificate.
      w.writeObject(server.userKey.getPrivate());
    }
    c.setSSHCert(new Certificate(Certificate.cstPEMKeyBlob, pem.toString().getBytes(), "", "*"));
    c.setSSHAuthMode(Sshclient.amPublicKey);
    c.setSSHAcceptServerHostKey(server.hostKeyCertificate());
    c.setSSHHost("127.0.0.1");
    c.setSSHPort(server.port());
    // setConnected(true) logs on using the SSHHost and SSHPort properties, in place of SSHLogon.
    c.setConnected(true);
    assertEquals("connected 0", await("connected"));

    String id = c.openTcpIpChannel("127.0.0.1", server.echo.getLocalPort(), "127.0.0.1", 40000);
    c.sendChannelData(id, "ping".getBytes());
    awaitData(id, "ping");

    // A raw global request makes the server listen; its connections come as channels it opens.
    ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    int port = free.getLocalPort();
    // A free port is found by binding port 0 and closing it, so that the server can bind it for
    // the forward.
    free.close();
    byte[] p = c.setSSHParam(null, "s", "tcpip-forward");
    p = c.setSSHParam(c.setSSHParam(p, "f", "false"), "s", "127.0.0.1");
    // The payload is string "tcpip-forward", boolean false for want-reply, the bind address and
    // the port as uint32, sent as message 80.
    c.sendSSHPacket("", 80, c.setSSHParam(p, "i", String.valueOf(port)));
    // The server handles messages in order, so once this channel is open it listens.
    c.openChannel("session");
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
      s.getOutputStream().write("from server".getBytes());
      String open = await("open forwarded-tcpip ");
      // The new channel's id is the last word of "open forwarded-tcpip <id>".
      awaitData(open.substring(open.lastIndexOf(' ') + 1), "from server");
    }
    c.setConnected(false);
    assertFalse(c.isConnected());
  }

  @Test
  void logonErrors() throws Exception {
    Sshclient c = client();
    c.setSSHPassword("wrong");
    MelbeVanException e = assertThrows(MelbeVanException.class, () -> c.SSHLogon("127.0.0.1", server.port()));
    // Each failure gives its own code: wrong password 1104, unaccepted host key 1105, cipher
    // mismatch 1106, GSSAPI mode 1107, unknown channel 1108.
    assertEquals(1104, e.getCode());
    assertFalse(c.isConnected());

    // A host key that is neither the accepted one nor accepted by the event.
    Sshclient other = new Sshclient();
    LicenseGate.pass(other);
    other.setSSHUser("user");
    other.setSSHPassword("secret");
    assertEquals(1105, assertThrows(MelbeVanException.class,
        () -> other.SSHLogon("127.0.0.1", server.port())).getCode());
    other.dispose();

    c.setSSHAuthMode(Sshclient.amGSSAPIWithMic);
    assertEquals(1107, assertThrows(MelbeVanException.class, () -> c.SSHLogon("127.0.0.1", server.port())).getCode());
    c.setSSHAuthMode(Sshclient.amPassword);
    // A cipher list that the server does not share.
    c.setSSHEncryptionAlgorithms("arcfour,cast128-cbc");
    assertEquals(1106, assertThrows(MelbeVanException.class, () -> c.SSHLogon("127.0.0.1", server.port())).getCode());
    assertEquals(1108, assertThrows(MelbeVanException.class, () -> c.closeChannel("7")).getCode());
  }

  /** An HTTP CONNECT proxy for one connection; it records the request line. */
  static int httpProxy(BlockingQueue<String> seen) throws Exception {
    // Binds before returning, so the client's connection queues even if accept has not yet run.
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      try (ServerSocket l = ss; Socket in = l.accept()) {
        BufferedReader r = new BufferedReader(new InputStreamReader(in.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = r.readLine();
        seen.add(request);
        // Skips the header lines up to the blank line that ends the request.
        while (r.readLine().length() > 0) { }
        String[] target = request.split(" ")[1].split(":");
        try (Socket out = new Socket(target[0], Integer.parseInt(target[1]))) {
          in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
          // After the 200 reply, this thread copies server to client while the outer one copies
          // client to server; join waits for both directions.
          Thread back = new Thread(() -> {
            try {
              out.getInputStream().transferTo(in.getOutputStream());
            } catch (Exception e) {
              // Closed.
            }
          });
          back.start();
          in.getInputStream().transferTo(out.getOutputStream());
          back.join();
        }
      } catch (Exception e) {
        // Closed.
      }
    });
    t.setDaemon(true);
    t.start();
    return ss.getLocalPort();
  }

  @Test
  void keyboardInteractiveThroughHttpFirewall() throws Exception {
    Sshclient c = client();
    // A second listener that accepts any host key and answers each keyboard-interactive prompt
    // with "secret". Both listeners get each event, so "connected" is queued twice and await takes
    // the first.
    c.addSshclientEventListener(new DefaultSshclientEventListener() {
      public void SSHServerAuthentication(SshclientSSHServerAuthenticationEvent e) { e.accept = true; }
      public void SSHKeyboardInteractive(SshclientSSHKeyboardInteractiveEvent e) {
        events.add("prompt " + e.prompt + " " + e.echoResponse);
        e.response = "secret";
      }
      public void connected(SshclientConnectedEvent e) { events.add("connected " + e.statusCode); }
    });
    BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
    c.setFirewall(new Firewall(Firewall.fwTunnel, "127.0.0.1", httpProxy(seen), "", ""));
    c.setSSHAuthMode(Sshclient.amKeyboardInteractive);
    c.SSHLogon("127.0.0.1", server.port());
    // The proxy saw a CONNECT to the SSH server's port.
    assertEquals("CONNECT 127.0.0.1:" + server.port() + " HTTP/1.1", seen.poll(10, TimeUnit.SECONDS));
    // The server asks for a password through keyboard-interactive, and the prompt records whether
    // the answer is echoed.
    assertTrue(await("prompt ").startsWith("prompt Password"));
    assertEquals("connected 0", await("connected"));
  }

  @Test
  void refusedTunnelClosesTheProxyConnection() throws Exception {
    BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      try (ServerSocket l = ss; Socket in = l.accept()) {
        // "closed" is recorded only if the client closes its end within 10 s; otherwise the read
        // times out and the exception is recorded.
        in.setSoTimeout(10000);
        in.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes());
        in.getInputStream().readAllBytes();
        seen.add("closed");
      } catch (Exception e) {
        seen.add("open: " + e);
      }
    });
    t.setDaemon(true);
    t.start();
    Sshclient c = client();
    c.setSSHPassword("secret");
    c.setFirewall(new Firewall(Firewall.fwTunnel, "127.0.0.1", ss.getLocalPort(), "", ""));
    assertThrows(MelbeVanException.class, () -> c.SSHLogon("127.0.0.1", server.port()));
    // The 15 s poll outlasts the 10 s socket timeout, so a client that keeps the socket open shows
    // as "open: ..." and not as null.
    assertEquals("closed", seen.poll(15, TimeUnit.SECONDS));
  }

  @Test
  void packetFields() throws Exception {
    Sshclient c = client();
    byte[] p = c.setSSHParam(null, "s", "exec");
    p = c.setSSHParam(p, "f", "true");
    // 4000000000 exceeds Integer.MAX_VALUE but fits in a uint32; getSSHParamBytes returns it
    // big-endian as 0xEE6B2800.
    p = c.setSSHParam(p, "i", "4000000000");
    // An mpint whose high bit is set gets a leading zero byte, so "ff" reads back as "00ff".
    p = c.setSSHParam(p, "m", "ff");
    p = c.setSSHParam(p, "sb", "00ff");
    assertEquals("exec", c.getSSHParam(p, "s"));
    // A path lists the field types from the start of the packet, and the value returned is the
    // last one's.
    assertEquals("true", c.getSSHParam(p, "s,f"));
    assertEquals("4000000000", c.getSSHParam(p, "s,f,i"));
    assertArrayEquals(new byte[] {(byte) 0xee, 0x6b, 0x28, 0}, c.getSSHParamBytes(p, "s,f,i"));
    assertEquals("00ff", c.getSSHParam(p, "s,f,i,m"));
    assertEquals("00ff", c.getSSHParam(p, "s,f,i,m,sb"));
    assertArrayEquals(p, c.decodePacket(c.encodePacket(p)));
    // An SSH string is its 4-byte length, here 4, followed by its bytes, here "exec" in hex.
    assertEquals("0000000465786563", c.encodePacket(c.setSSHParam(null, "s", "exec")));
    // Two bytes are too short for a uint32, and "x" is not a known type; both give 1110.
    assertEquals(1110, assertThrows(MelbeVanException.class, () -> c.getSSHParam(new byte[] {0, 0}, "i")).getCode());
    assertEquals(1110, assertThrows(MelbeVanException.class, () -> c.setSSHParam(null, "x", "1")).getCode());
  }
}
