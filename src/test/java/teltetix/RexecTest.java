/*
 * Tests Rexec against a rexec responder running in the test, on a loopback ServerSocket bound to a
 * free port. A daemon thread accepts connections one at a time, and serve reads NUL-terminated
 * fields in a fixed order: the client's stderr port, then user, password and command, connecting
 * back to that port for stderr before it checks the login. The rexec helper returns a configured
 * component whose listener appends stdout and stderr chunks to a shared log and counts a latch
 * down on disconnect. Each test waits on that latch before asserting.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rexec behind the license gate against a rexec responder in the test (user bob, password
 * secret) that runs its own commands: "echo WORDS", "warn" (a line on stderr), "upper" (reads one
 * line of input and writes it in capitals).
 */
class RexecTest {

  ServerSocket server;

  @BeforeEach
  void start() throws Exception {
    server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    // The loop ends once stop closes the socket, since accept then throws and isClosed turns true.
    // Errors within one exchange are swallowed so that they do not end the accept loop.
    Thread t = new Thread(() -> {
      while (!server.isClosed()) {
        try (Socket s = server.accept()) {
          serve(s);
        }
        catch (Exception e) {
        }
      }
    });
    // As a daemon, the thread does not keep the JVM alive after the tests.
    t.setDaemon(true);
    t.start();
  }

  @AfterEach
  void stop() throws Exception {
    server.close();
  }

  static String field(InputStream in) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    // Reads up to a NUL byte or the end of the stream; the NUL itself is consumed and not kept.
    while ((c = in.read()) > 0)
      b.write(c);
    return b.toString(StandardCharsets.UTF_8);
  }

  static void serve(Socket s) throws Exception {
    InputStream in = s.getInputStream();
    OutputStream out = s.getOutputStream();
    // The first field is the port on which the client listens for stderr, and the responder
    // connects to it before reading the credentials.
    int port = Integer.parseInt(field(in));
    try (Socket err = new Socket(s.getInetAddress(), port)) {
      String user = field(in), pass = field(in), cmd = field(in);
      if (!user.equals("bob") || !pass.equals("secret")) {
        // A leading byte 1 signals failure; the test expects the following text, without its
        // newline, as the component's ErrorMessage.
        out.write("\1Login incorrect.\n".getBytes());
        return;
      }
      // A single zero byte signals success before any output.
      out.write(0);
      if (cmd.startsWith("echo "))
        out.write((cmd.substring(5) + "\r\nbye\r\npartial").getBytes());
      else if (cmd.equals("warn")) {
        err.getOutputStream().write("careful\n".getBytes());
        out.write("done\r\n".getBytes());
      }
      else if (cmd.equals("upper")) {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads stdin up to a newline, a NUL, or the end of the stream.
        while ((c = in.read()) > 0 && c != '\n')
          line.append((char) c);
        out.write((line.toString().toUpperCase() + "\r\n").getBytes());
      }
      else
        err.getOutputStream().write(("unknown command: " + cmd + "\n").getBytes());
    }
  }

  Rexec rexec(StringBuffer log, CountDownLatch done) throws Exception {
    Rexec r = LicenseGate.pass(new Rexec());
    r.setRemoteHost("127.0.0.1");
    r.setRemotePort(server.getLocalPort());
    r.setRemoteUser("bob");
    r.setRemotePassword("secret");
    // CRLF for stdout and LF for stderr match what serve writes, so the events split lines as the
    // log expects.
    r.setEOL("\r\n");
    r.setErrEOL("\n");
    r.addRexecEventListener(new DefaultRexecEventListener() {
      // "|" marks a chunk that ended a line, and ";" separates events.
      public void stdout(RexecStdoutEvent e) { log.append("out:" + new String(e.text) + (e.EOL ? "|" : "") + ";"); }
      public void stderr(RexecStderrEvent e) { log.append("err:" + new String(e.text) + (e.EOL ? "|" : "") + ";"); }
      public void disconnected(RexecDisconnectedEvent e) { done.countDown(); }
    });
    return r;
  }

  @Test
  void runCommands() throws Exception {
    StringBuffer log = new StringBuffer();
    CountDownLatch done = new CountDownLatch(1);
    Rexec r = rexec(log, done);
    r.execute("echo hello world");
    assertTrue(done.await(5, TimeUnit.SECONDS));
    // "hello world" and "bye" end in CRLF and are marked; "partial" is not.
    assertEquals("out:hello world|;out:bye|;out:partial;", log.toString());
    assertTrue(r.isEOF());
    assertFalse(r.isConnected());

    log.setLength(0);
    CountDownLatch done2 = new CountDownLatch(1);
    r = rexec(log, done2);
    r.execute("warn");
    assertTrue(done2.await(5, TimeUnit.SECONDS));
    // stdout and stderr travel on separate connections, so only their contents are checked, not
    // their order.
    assertTrue(log.toString().contains("err:careful|;") && log.toString().contains("out:done|;"), log.toString());

    log.setLength(0);
    CountDownLatch done3 = new CountDownLatch(1);
    r = rexec(log, done3);
    r.execute("upper");
    r.send("shout this\n".getBytes());
    // 11 bytes: "shout this" is 10, plus the newline.
    assertEquals(11, r.getBytesSent());
    assertTrue(done3.await(5, TimeUnit.SECONDS));
    assertEquals("out:SHOUT THIS|;", log.toString());
  }

  @Test
  void outputAndBytesSentAccumulate() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    Rexec r = rexec(new StringBuffer(), done);
    r.execute("nothing");
    assertTrue(done.await(5, TimeUnit.SECONDS));
    // getStderr holds the raw bytes, line end included, unlike the split events.
    assertEquals("unknown command: nothing\n", new String(r.getStderr()));

    CountDownLatch done2 = new CountDownLatch(1);
    r = rexec(new StringBuffer(), done2);
    r.execute("echo hello");
    assertTrue(done2.await(5, TimeUnit.SECONDS));
    assertEquals("hello\r\nbye\r\npartial", new String(r.getStdout()));

    CountDownLatch done3 = new CountDownLatch(1);
    r = rexec(new StringBuffer(), done3);
    r.execute("upper");
    // The Stdin bytes are sent as well: 6 from setStdin plus 5 from send make 11, which the
    // responder reads as one line.
    r.setStdin("shout ".getBytes());
    r.send("this\n".getBytes());
    assertTrue(done3.await(5, TimeUnit.SECONDS));
    assertEquals(11, r.getBytesSent());
    assertEquals("SHOUT THIS\r\n", new String(r.getStdout()));
  }

  @Test
  void refusedAndDisconnect() throws Exception {
    StringBuffer log = new StringBuffer();
    CountDownLatch done = new CountDownLatch(1);
    Rexec r = rexec(log, done);
    r.setRemotePassword("wrong");
    TelteTixException e = assertThrows(TelteTixException.class, () -> r.execute("echo x"));
    // A refused login raises code 506.
    assertEquals(506, e.getCode());
    assertEquals("Login incorrect.", r.getErrorMessage());
    assertFalse(r.isConnected());
    // Sending without a connection raises code 501.
    assertEquals(501, assertThrows(TelteTixException.class, () -> r.send(new byte[1])).getCode());

    r.setRemotePassword("secret");
    // The same component runs again once the password is corrected.
    r.execute("upper");
    assertTrue(r.isConnected());
    r.disconnect();
    assertFalse(r.isConnected());
  }
}
