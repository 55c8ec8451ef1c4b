package melbevan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.function.Function;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

/**
 * The peers of the SSH client tests, all in the JVM on 127.0.0.1 on ports the system picks: an
 * sshd-core SshServer (user "user" with password "secret" or the test's RSA key; "exec" commands
 * answer each input line with the command's function of it; the shell echoes lines; every
 * forwarding allowed) and a TCP echo server.
 */
class SshTestServer implements AutoCloseable {

  final SshServer sshd;
  final KeyPair hostKey;
  final KeyPair userKey;
  final ServerSocket echo;

  SshTestServer() throws Exception {
    KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
    ec.initialize(256);
    hostKey = ec.generateKeyPair();
    KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
    rsa.initialize(2048);
    userKey = rsa.generateKeyPair();
    sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
    sshd.setPasswordAuthenticator((u, p, s) -> "user".equals(u) && "secret".equals(p));
    sshd.setPublickeyAuthenticator((u, k, s) -> "user".equals(u) && KeyUtils.compareKeys(k, userKey.getPublic()));
    sshd.setCommandFactory((ch, cmd) -> new LineCommand(
        "upper".equals(cmd) ? s -> s.toUpperCase() : s -> "unknown command " + cmd, true));
    sshd.setShellFactory(ch -> new LineCommand(s -> "echo: " + s, false));
    sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
    sshd.start();

    echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      while (!echo.isClosed()) {
        try {
          Socket s = echo.accept();
          Thread c = new Thread(() -> {
            try (Socket x = s) {
              x.getInputStream().transferTo(x.getOutputStream());
            } catch (IOException e) {
              // The test closed it.
            }
          });
          c.setDaemon(true);
          c.start();
        } catch (IOException e) {
          return;
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  int port() {
    return sshd.getPort();
  }

  /** The server's host key as the component's Certificate. */
  Certificate hostKeyCertificate() throws Exception {
    return new Certificate(Certificate.cstSSHPublicKeyBlob,
        PublicKeyEntry.toString(hostKey.getPublic()).getBytes(), "", "*");
  }

  /** Drops every session from the server's side. */
  void dropSessions() {
    sshd.getActiveSessions().forEach(s -> s.close(true));
  }

  public void close() throws Exception {
    echo.close();
    sshd.stop(true);
  }

  /** Answers each line of input with f(line); once only, then exits, when once is set. */
  static class LineCommand implements Command {
    private final Function<String, String> f;
    private final boolean once;
    private InputStream in;
    private OutputStream out;
    private ExitCallback exit;

    LineCommand(Function<String, String> f, boolean once) {
      this.f = f;
      this.once = once;
    }

    public void setInputStream(InputStream in) { this.in = in; }
    public void setOutputStream(OutputStream out) { this.out = out; }
    public void setErrorStream(OutputStream err) { }
    public void setExitCallback(ExitCallback exit) { this.exit = exit; }

    public void start(ChannelSession channel, Environment env) {
      Thread t = new Thread(() -> {
        try {
          BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
          for (String line; (line = r.readLine()) != null; ) {
            out.write((f.apply(line) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (once) break;
          }
        } catch (IOException e) {
          // The channel closed.
        }
        exit.onExit(0);
      });
      t.setDaemon(true);
      t.start();
    }

    public void destroy(ChannelSession channel) { }
  }
}
