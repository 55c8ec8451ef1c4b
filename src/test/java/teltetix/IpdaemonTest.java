package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ipdaemon behind the license gate on 127.0.0.1: two clients at once get their lines echoed, one
 * gets a file; a refused connection request; SSL from the start and by startSSL, with a
 * certificate made by the test.
 */
class IpdaemonTest {

  @TempDir
  Path dir;

  Ipdaemon d;
  /**
   * A list safe for concurrent use: callbacks add to it while the test reads it, and a "refuse"
   * entry turns later connection requests down.
   */
  List<String> ev = new CopyOnWriteArrayList<String>();
  /**
   * Created by listen with the number of disconnects expected; tests await it before checking the
   * connection count.
   */
  CountDownLatch gone;

  @BeforeEach
  void start() throws Exception {
    d = LicenseGate.pass(new Ipdaemon());
    d.setLocalHost("127.0.0.1");
    // Lines are split at CRLF, and dataIn receives the text without it, as the echo assertions
    // show.
    d.setDefaultEOL("\r\n");
  }

  @AfterEach
  void stop() throws Exception {
    d.shutdown();
  }

  /** Echoes each line; "file" sends the file named in the config, "tls" starts SSL. */
  void listen(int expectedDisconnects) throws Exception {
    gone = new CountDownLatch(expectedDisconnects);
    d.addIpdaemonEventListener(new DefaultIpdaemonEventListener() {
      // Checked on every request, so adding "refuse" affects only connections made afterwards.
      public void connectionRequest(IpdaemonConnectionRequestEvent e) { e.accept = ev.stream().noneMatch("refuse"::equals); }
      public void connected(IpdaemonConnectedEvent e) { ev.add("connected"); }
      public void SSLStatus(IpdaemonSSLStatusEvent e) { ev.add("ssl"); }
      public void disconnected(IpdaemonDisconnectedEvent e) { gone.countDown(); }
      public void dataIn(IpdaemonDataInEvent e) {
        try {
          // e.text holds one line without its end of line. e.EOL is true when the line ended in
          // one, and false when the rest arrived only because the peer closed.
          String line = new String(e.text, StandardCharsets.UTF_8);
          if (line.equals("file")) {
            // The path comes back from the value set earlier with config("file=...").
            d.sendFile(e.connectionId, d.config("file"));
            d.sendLine(e.connectionId, "end");
          }
          else if (line.equals("tls")) {
            d.sendLine(e.connectionId, "go");
            // "go" is sent before startSSL, so the client learns in plain text when to begin its
            // handshake.
            d.startSSL(e.connectionId);
          }
          else
            d.sendLine(e.connectionId, "echo:" + line + ":" + e.EOL);
        }
        catch (TelteTixException x) {
          // The checked TelteTixException is rethrown unchecked from the callback.
          throw new RuntimeException(x);
        }
      }
    });
    d.setListening(true);
  }

  static BufferedReader reader(Socket s) throws Exception {
    // A 5-second read timeout keeps a hung daemon from stalling the test.
    s.setSoTimeout(5000);
    return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
  }

  @Test
  void twoClientsEchoAndFile() throws Exception {
    Path file = Files.writeString(dir.resolve("f.txt"), "alpha\r\nbeta\r\n");
    listen(2);
    d.config("file=" + file);
    try (Socket a = new Socket("127.0.0.1", d.getLocalPort()); Socket b = new Socket("127.0.0.1", d.getLocalPort())) {
      BufferedReader ra = reader(a), rb = reader(b);
      // "tw" has no end of line, so it stays buffered until the later "o\r\n" completes the line
      // "two".
      a.getOutputStream().write("one\r\ntw".getBytes());
      b.getOutputStream().write("three\r\n".getBytes());
      // b's reply is read first even though a wrote first, so neither connection waits on the
      // other.
      assertEquals("echo:three:true", rb.readLine());
      assertEquals("echo:one:true", ra.readLine());
      assertEquals(2, d.getConnections().size());
      a.getOutputStream().write("o\r\nfile\r\n".getBytes());
      assertEquals("echo:two:true", ra.readLine());
      // The file's own CRLF lines come through as separate lines, before "end".
      assertEquals("alpha", ra.readLine());
      assertEquals("beta", ra.readLine());
      assertEquals("end", ra.readLine());
      // The rest of the data comes when the peer closes.
      b.getOutputStream().write("tail".getBytes());
      b.shutdownOutput();
      // "tail" has no end of line, so it arrives only when b shuts its output, with EOL false.
      assertEquals("echo:tail:false", rb.readLine());
    }
    assertTrue(gone.await(5, TimeUnit.SECONDS));
    // Both disconnects have been counted, so the connection list must be empty.
    assertEquals(0, d.getConnections().size());

    ev.add("refuse");
    try (Socket c = new Socket("127.0.0.1", d.getLocalPort())) {
      // A refused connection is closed at once, so the first read hits end of stream.
      assertEquals(-1, reader(c).read());
    }
  }

  @Test
  void connectionSettersTakeEffect() throws Exception {
    listen(2);
    try (Socket a = new Socket("127.0.0.1", d.getLocalPort())) {
      BufferedReader ra = reader(a);
      a.getOutputStream().write("x\r\n".getBytes());
      assertEquals("echo:x:true", ra.readLine());
      // Connection ids are strings counted from "1" in a fresh daemon, so this first socket is "1"
      // and the next one below is "2".
      Connection c = d.getConnections().item("1");
      c.setDataToSend("hi\r\n".getBytes());
      assertEquals("hi", ra.readLine());
      // The 13 bytes of "echo:x:true\r\n" plus the 4 bytes of "hi\r\n" make 17.
      assertEquals(17, c.getBytesSent());
      c.setAcceptData(false);
      a.getOutputStream().write("held\r\n".getBytes());
      a.setSoTimeout(500);
      // With acceptData off, "held" is not delivered, so no echo arrives within 500 ms.
      assertThrows(SocketTimeoutException.class, () -> a.getInputStream().read());
      a.setSoTimeout(5000);
      c.setAcceptData(true);
      // Turning acceptData back on delivers the held line.
      assertEquals("echo:held:true", ra.readLine());
      c.setIdleTimeout(1);
      a.getOutputStream().write("y\r\n".getBytes());
      assertEquals("echo:y:true", ra.readLine());
      // After setIdleTimeout(1), the daemon closes the quiet connection, so readLine reaches end
      // of stream within the 5-second read timeout.
      assertNull(ra.readLine());
    }
    try (Socket b = new Socket("127.0.0.1", d.getLocalPort())) {
      BufferedReader rb = reader(b);
      b.getOutputStream().write("z\r\n".getBytes());
      assertEquals("echo:z:true", rb.readLine());
      // Setting connected to false closes the connection from the daemon's side.
      d.getConnections().item("2").setConnected(false);
      assertNull(rb.readLine());
    }
    assertTrue(gone.await(5, TimeUnit.SECONDS));
    assertEquals(0, d.getConnections().size());
  }

  @Test
  void ssl() throws Exception {
    KeyStore ks = FtpTestServer.keyStore();
    // The JDK Certificate is written out in full, because the unqualified Certificate in this
    // package is the component's own type.
    java.security.cert.Certificate cert = ks.getCertificate("server");
    ByteArrayOutputStream pfx = new ByteArrayOutputStream();
    ks.store(pfx, "secret".toCharArray());
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    // A trust store holding only this self-signed certificate lets the client SSLContext accept
    // the daemon.
    trust.setCertificateEntry("server", cert);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trust);
    SSLContext client = SSLContext.getInstance("TLS");
    client.init(null, tmf.getTrustManagers(), null);

    // The key store is handed over as PFX bytes together with its password.
    d.setSSLCert(new Certificate(Certificate.cstPFXBlob, pfx.toByteArray(), "secret", "*"));
    d.setSSLStartMode(Ipdaemon.sslImplicit);
    // Timeout 1 is what drops the silent client at the end.
    d.setDefaultTimeout(1);
    // Three disconnects are expected: the implicit client, the explicit one and the silent one.
    listen(3);
    try (SSLSocket s = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", d.getLocalPort())) {
      BufferedReader r = reader(s);
      s.getOutputStream().write("secret\r\n".getBytes());
      assertEquals("echo:secret:true", r.readLine());
    }

    // The mode is changed while listening and applies to the next connection.
    d.setSSLStartMode(Ipdaemon.sslExplicit);
    try (Socket plain = new Socket("127.0.0.1", d.getLocalPort())) {
      BufferedReader r = reader(plain);
      plain.getOutputStream().write("hello\r\ntls\r\n".getBytes());
      assertEquals("echo:hello:true", r.readLine());
      assertEquals("go", r.readLine());
      // autoClose is true, so closing s also closes plain; the handshake starts only after "go"
      // has been read.
      SSLSocket s = (SSLSocket) client.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true);
      s.startHandshake();
      s.getOutputStream().write("inside\r\n".getBytes());
      assertEquals("echo:inside:true", reader(s).readLine());
      s.close();
    }
    // A client that never answers the handshake is dropped after its connection's Timeout.
    d.setSSLStartMode(Ipdaemon.sslImplicit);
    try (Socket silent = new Socket("127.0.0.1", d.getLocalPort())) {
      assertEquals(-1, reader(silent).read());
    }
    assertTrue(gone.await(5, TimeUnit.SECONDS));
    // Exactly two SSLStatus events are expected, from the implicit and explicit clients, and none
    // from the silent one.
    assertEquals(2, ev.stream().filter("ssl"::equals).count());
  }
}
