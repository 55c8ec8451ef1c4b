package melbevan;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.session.ClientSession.ClientSessionEvent;
import org.apache.sshd.common.session.ReservedSessionMessagesHandler;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.core.CoreModuleProperties;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Sshdaemon on 127.0.0.1 (a port the system picks) against sshd's SshClient: the application
 * answers exec requests and shell data from its events, refuses what it does not want, and drops
 * a connection from the map.
 */
@Timeout(30)
class SshdaemonTest {
  /**
   * Replaced in start before each test; the Listener methods call back into whatever daemon this
   * field holds at that moment.
   */
  private Sshdaemon daemon;
  private SshClient client;
  /**
   * Collects channel request types, or method:param pairs in passwordThenKeyboardInteractive; the
   * tests check it after their sessions close.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Released once by Listener.disconnected; only droppingAConnectionFromTheMapEndsTheSession waits
   * on it, for up to 5 seconds.
   */
  private final CountDownLatch disconnected = new CountDownLatch(1);

  /** Accepts the password "secret"; an exec request gets its command back reversed, then the channel closes. */
  private class Listener extends DefaultSshdaemonEventListener {
    public void SSHUserAuthRequest(SshdaemonSSHUserAuthRequestEvent e) {
      // accept ends up false for any other method or parameter, so keyboard-interactive or a wrong
      // password does not log on with this listener.
      e.accept = "password".equals(e.authMethod) && "secret".equals(e.authParam);
    }

    public void SSHChannelRequest(SshdaemonSSHChannelRequestEvent e) {
      // Only records the type, such as exec, pty-req or shell, and leaves success untouched, so
      // the daemon's default answer applies.
      events.add(e.requestType);
    }

    public void SSHChannelRequested(SshdaemonSSHChannelRequestedEvent e) {
      // Acts only on exec: for "hello world" the "s" field is read, reversed to "dlrow olleh" and
      // sent as channel data, and the channel is then closed. The close is what lets the client's
      // exec helper return before its timeout and leaves the daemon's channel list empty.
      if (!e.requestType.equals("exec")) return;
      try {
        // The packet holds the request's own fields: here the command as an SSH string.
        String command = daemon.getSSHParam(e.packet, "s");
        daemon.sendChannelData(e.channelId, new StringBuilder(command).reverse().toString().getBytes(StandardCharsets.UTF_8));
        daemon.closeChannel(e.channelId);
      } catch (MelbeVanException x) {
        // Rethrown unchecked so that a failed send or close surfaces from the listener instead of
        // being ignored.
        throw new IllegalStateException(x);
      }
    }

    public void SSHChannelDataIn(SshdaemonSSHChannelDataInEvent e) {
      try {
        // Answers each incoming chunk by setting the channel's outgoing data rather than calling
        // sendChannelData; for "ping\n" the reply is "echo: ping\n".
        daemon.getChannels().item(e.channelId).setDataToSend(("echo: " + new String(e.data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
      } catch (MelbeVanException x) {
        throw new IllegalStateException(x);
      }
    }

    public void disconnected(SshdaemonDisconnectedEvent e) {
      disconnected.countDown();
    }
  }

  @BeforeEach
  void start() throws Exception {
    // A new daemon for each test, so listeners added in one test do not carry over to the next.
    daemon = LicenseGate.pass(new Sshdaemon());
    daemon.setLocalHost("127.0.0.1");
    // Port 0 lets the system pick a free port once listening starts; logIn reads the real number
    // through getLocalPort afterwards.
    daemon.setLocalPort(0);
    client = SshClient.setUpDefaultClient();
    client.start();
  }

  @AfterEach
  void stop() throws Exception {
    // Runs after every test, including a failed one, so the listening socket and the client are
    // closed before the next test starts.
    daemon.shutdown();
    client.stop();
  }

  /**
   * The listener is added before setListening(true) so it is in place for the first connection's
   * events. The method then connects as user and authenticates with the password secret, waiting
   * up to 5 seconds for each step; a listener that refuses the password makes auth().verify throw.
   */
  private ClientSession logIn(SshdaemonEventListener l) throws Exception {
    daemon.addSshdaemonEventListener(l);
    daemon.setListening(true);
    ClientSession s = client.connect("user", "127.0.0.1", daemon.getLocalPort()).verify(5000).getSession();
    s.addPasswordIdentity("secret");
    s.auth().verify(5000);
    return s;
  }

  private static String exec(ClientSession s, String command) throws Exception {
    // Runs one command on its own exec channel and returns everything written to stdout, decoded
    // as UTF-8. It relies on the server closing the channel: otherwise waitFor gives up after 5
    // seconds and whatever output has arrived so far is returned.
    try (ChannelExec ch = s.createExecChannel(command)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ch.setOut(out);
      ch.open().verify(5000);
      ch.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 5000);
      return out.toString(StandardCharsets.UTF_8);
    }
  }

  @Test
  void execAnswersWithOutputComputedFromTheCommand() throws Exception {
    // The host key is the one of SSHCert.
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    // A fresh 2048-bit RSA key is written as unencrypted PEM and loaded with an empty password,
    // becoming the daemon's host key.
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    StringWriter pem = new StringWriter();
    try (JcaPEMWriter w = new JcaPEMWriter(pem)) {
      w.writeObject(kp.getPrivate());
    }
    daemon.setSSHCert(new Certificate(Certificate.cstPEMKeyBlob, pem.toString().getBytes(StandardCharsets.US_ASCII), "", "*"));
    List<PublicKey> hostKeys = new CopyOnWriteArrayList<>();
    // The verifier records each key the server presents and accepts it, because add on this list
    // always returns true; exactly one key, equal to the generated public key, must be seen.
    client.setServerKeyVerifier((session, address, key) -> hostKeys.add(key));
    try (ClientSession s = logIn(new Listener())) {
      assertEquals(List.of(kp.getPublic()), hostKeys);
      assertEquals("dlrow olleh", exec(s, "hello world"));
      assertEquals("cba", exec(s, "abc"));
      // The listener closed both exec channels, so the daemon's channel collection is empty again.
      assertTrue(daemon.getChannels().isEmpty());
    }
    assertTrue(events.contains("exec"));
  }

  @Test
  void shellSessionEchoesData() throws Exception {
    // Opening a shell channel makes the client send pty-req and shell requests, which Listener
    // records; keystrokes reach the channel through the pipe pair.
    try (ClientSession s = logIn(new Listener()); ChannelShell sh = s.createShellChannel()) {
      PipedOutputStream keys = new PipedOutputStream();
      sh.setIn(new PipedInputStream(keys));
      PipedInputStream screen = new PipedInputStream();
      sh.setOut(new PipedOutputStream(screen));
      sh.open().verify(5000);
      // Listener answers through setDataToSend, so the screen pipe must receive "echo: ping\n",
      // which is 11 bytes; readNBytes blocks until all 11 arrive.
      keys.write("ping\n".getBytes(StandardCharsets.UTF_8));
      keys.flush();
      byte[] expected = "echo: ping\n".getBytes(StandardCharsets.UTF_8);
      assertArrayEquals(expected, screen.readNBytes(expected.length));
      // The shell channel stays open while the session does, so the daemon counts exactly one
      // channel.
      assertEquals(1, daemon.getChannels().size());
    }
    // events.toString() is the failure message, showing which request types did arrive.
    assertTrue(events.containsAll(List.of("pty-req", "shell")), events.toString());
  }

  @Test
  void applicationRefusesChannelsAndRequests() throws Exception {
    try (ClientSession s = logIn(new Listener() {
      public void SSHChannelOpenRequest(SshdaemonSSHChannelOpenRequestEvent e) {
        // Accepts a channel only when its id is "1", so whether a channel opens depends on the id
        // the daemon assigns, not on the channel type.
        e.accept = e.channelId.equals("1");
      }

      public void SSHChannelRequest(SshdaemonSSHChannelRequestEvent e) {
        // Refuses exec requests and lets every other request type succeed.
        e.success = !e.requestType.equals("exec");
      }
    })) {
      // The first channel opens but its exec request is refused; the second is refused outright.
      CoreModuleProperties.REQUEST_EXEC_REPLY.set(s, true);
      try (ChannelExec ch = s.createExecChannel("x")) {
        ch.open().verify(5000);
        assertTrue(ch.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 5000).contains(ClientChannelEvent.CLOSED));
      }
      try (ChannelExec ch = s.createExecChannel("x")) {
        // Only checks that opening fails; the exception type is not pinned down.
        assertThrows(Exception.class, () -> ch.open().verify(5000));
      }
    }
  }

  @Test
  void passwordThenKeyboardInteractive() throws Exception {
    // The password is accepted in part; the application then asks for keyboard-interactive.
    daemon.setDefaultAuthMethods("password,keyboard-interactive");
    // The single prompt "Code: " is created with its flag set to true, which the client sees as
    // echo[0] beneath the instruction "Second factor".
    daemon.setKeyboardInteractiveMessage("Second factor");
    daemon.getKeyboardInteractivePrompts().add(new SSHPrompt("Code: ", true));
    // This test starts listening itself instead of using logIn, because the daemon needs the
    // two-step method list before any connection arrives.
    daemon.addSshdaemonEventListener(new Listener() {
      public void SSHUserAuthRequest(SshdaemonSSHUserAuthRequestEvent e) {
        // Every attempt is logged as method:param. The right password is accepted only as a
        // partial success and narrows the remaining methods to keyboard-interactive; the code 1234
        // then completes the logon only if password:secret was logged earlier. The |= keeps the
        // acceptance that the password branch set.
        events.add(e.authMethod + ":" + e.authParam);
        if (e.authMethod.equals("password") && e.authParam.equals("secret")) {
          e.accept = e.partialSuccess = true;
          e.availableMethods = "keyboard-interactive";
        }
        e.accept |= e.authMethod.equals("keyboard-interactive") && e.authParam.equals("1234") && events.contains("password:secret");
      }
    });
    daemon.setListening(true);
    List<String> asked = new CopyOnWriteArrayList<>();
    // The client tries password first and keyboard-interactive second, which is the order the
    // daemon requires.
    CoreModuleProperties.PREFERRED_AUTHS.set(client, "password,keyboard-interactive");
    try (ClientSession s = client.connect("user", "127.0.0.1", daemon.getLocalPort()).verify(5000).getSession()) {
      s.addPasswordIdentity("secret");
      s.setUserInteraction(new UserInteraction() {
        // Answers every prompt set with 1234 and records the instruction, the first prompt and its
        // echo flag as one line.
        public String[] interactive(ClientSession session, String name, String instruction, String lang, String[] prompt, boolean[] echo) {
          asked.add(instruction + "|" + prompt[0] + "|" + echo[0]);
          return new String[] {"1234"};
        }

        public String getUpdatedPassword(ClientSession session, String prompt, String lang) { return null; }
      });
      s.auth().verify(5000);
    }
    // Exactly these two attempts, in this order; any further attempt would make the list longer
    // and fail the check.
    assertEquals(List.of("password:secret", "keyboard-interactive:1234"), events);
    assertEquals(List.of("Second factor|Code: |true"), asked);
    // The password alone does not log on.
    CoreModuleProperties.PREFERRED_AUTHS.set(client, "password");
    // With keyboard-interactive removed from the client's list, the partial success leaves the
    // client no method to continue with, so auth fails.
    try (ClientSession s = client.connect("user", "127.0.0.1", daemon.getLocalPort()).verify(5000).getSession()) {
      s.addPasswordIdentity("secret");
      assertThrows(Exception.class, () -> s.auth().verify(5000));
    }
  }

  @Test
  void serverSendsRawPacketsAndOpensChannels() throws Exception {
    try (ClientSession s = logIn(new Listener())) {
      BlockingQueue<String> ignored = new LinkedBlockingQueue<>();
      s.setReservedSessionMessagesHandler(new ReservedSessionMessagesHandler() {
        public void handleIgnoreMessage(Session session, Buffer buffer) {
          // Reads the first SSH string of each ignore message's payload and queues it for the test
          // thread.
          ignored.add(buffer.getString());
        }
      });
      // With one client logged in the connection map holds a single entry; its key is the
      // connection id that sendSSHPacket and openChannel take.
      String id = (String) daemon.getConnections().keySet().iterator().next();
      // Message number 2 is SSH_MSG_IGNORE in the SSH transport protocol; setSSHParam builds a
      // payload with one "s" field from a null buffer, and the client decodes "raw packet" back
      // out of it.
      daemon.sendSSHPacket(id, 2, daemon.setSSHParam(null, "s", "raw packet"));
      // poll returns null after 5 seconds if nothing arrives, which fails the comparison.
      assertEquals("raw packet", ignored.poll(5, TimeUnit.SECONDS));
      // The client has no channel of this type, so the open the server starts is refused.
      assertThrows(MelbeVanException.class, () -> daemon.openChannel(id, "session"));
    }
  }

  @Test
  void droppingAConnectionFromTheMapEndsTheSession() throws Exception {
    try (ClientSession s = logIn(new Listener())) {
      // The only entry in the map is the test client's connection.
      SSHConnection c = (SSHConnection) daemon.getConnections().values().iterator().next();
      assertEquals("127.0.0.1", c.getRemoteHost());
      // Setting connected to false from the application side ends the session: the client must see
      // CLOSED, the disconnected event releases the latch, and the entry leaves the map.
      c.setConnected(false);
      s.waitFor(EnumSet.of(ClientSessionEvent.CLOSED), 5000);
      assertTrue(s.isClosed());
      assertTrue(disconnected.await(5, TimeUnit.SECONDS));
      assertTrue(daemon.getConnections().isEmpty());
    }
  }
}
