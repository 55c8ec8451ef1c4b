/*
 * Tests Whois against a one-shot responder thread on a loopback ServerSocket, which reads the
 * query line and answers with it upper-cased plus a fixed registrar line. A second test takes a
 * port freed just before use and checks the refused-connection error.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Whois behind the license gate against a whois responder on 127.0.0.1 that answers from the
 * query line it receives; DefaultServer serves when Server is empty, and a refused connection is
 * the component's error.
 */
class WhoisTest {

  @Test
  void queryReturnsDomainInfo() throws Exception {
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      Thread t = new Thread(() -> {
        try (Socket s = ss.accept()) {
          // readLine returns the query without its line end.
          String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
          OutputStream out = s.getOutputStream();
          out.write(("Domain Name: " + line.toUpperCase() + "\r\nRegistrar: Test\r\n").getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e) {
        }
      });
      t.start();
      Whois w = LicenseGate.pass(new Whois());
      List<String> ev = new ArrayList<String>();
      w.addWhoisEventListener(new DefaultWhoisEventListener() {
        public void connected(WhoisConnectedEvent e) { ev.add("connected"); }
        public void disconnected(WhoisDisconnectedEvent e) { ev.add("disconnected"); }
      });
      // Server is left empty here, so the query goes to DefaultServer.
      w.setDefaultServer("127.0.0.1");
      w.setServerPort(ss.getLocalPort());
      w.setTimeout(5);
      w.query("example.test");
      // Errors in the responder are swallowed, so the assertions below are what reveal a failure
      // there.
      t.join(5000);
      assertEquals("Domain Name: EXAMPLE.TEST\r\nRegistrar: Test\r\n", w.getDomainInfo());
      assertEquals(List.of("connected", "disconnected"), ev);
      // After query returns, the connection has closed and the component is idle again.
      assertTrue(w.isIdle());
    }
  }

  @Test
  void refusedConnectionIsError() throws Exception {
    int port;
    // Binding and then closing a socket leaves a port with nothing listening, so the connect is
    // refused.
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = ss.getLocalPort();
    }
    Whois w = LicenseGate.pass(new Whois());
    w.setServer("127.0.0.1");
    w.setServerPort(port);
    w.setTimeout(5);
    // A refused connection raises code 3.
    assertEquals(3, assertThrows(TelteTixException.class, () -> w.query("example.test")).getCode());
  }

}
