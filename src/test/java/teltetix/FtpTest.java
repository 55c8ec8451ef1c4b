package teltetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PridaRix.LicenseGate;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Ftp component against an FTP server in the JVM, behind the license gate.
 */
@Timeout(30)
class FtpTest {
  @TempDir
  Path dir;

  /** Records every event as one line; accepts a server certificate when told to. */
  static class Recorder extends DefaultFtpEventListener {
    final List<String> events = new ArrayList<>();
    boolean acceptCert;

    public void connectionStatus(FtpConnectionStatusEvent e) { events.add("status " + e.connectionEvent); }
    /**
     * PITrail lines start with the direction: the assertions expect 0 before commands sent and 1
     * before server replies.
     */
    public void PITrail(FtpPITrailEvent e) { events.add(e.direction + " " + e.message); }
    public void startTransfer(FtpStartTransferEvent e) { events.add("start"); }
    public void transfer(FtpTransferEvent e) { events.add("transfer " + e.bytesTransferred + " " + e.percentDone + "%"); }
    public void endTransfer(FtpEndTransferEvent e) { events.add("end"); }
    public void SSLStatus(FtpSSLStatusEvent e) { events.add("ssl " + e.message); }
    public void SSLServerAuthentication(FtpSSLServerAuthenticationEvent e) {
      // Logs the value accept had on arrival before replacing it with acceptCert; the TLS test
      // expects false there for the self-signed certificate.
      events.add("cert " + e.certSubject + " accept=" + e.accept);
      e.accept = acceptCert;
    }
  }

  private Ftp client(int port, Recorder r) throws Exception {
    Ftp ftp = LicenseGate.pass(new Ftp());
    ftp.addFtpEventListener(r);
    ftp.setRemoteHost("127.0.0.1");
    ftp.setRemotePort(port);
    ftp.setUser("hitrack");
    ftp.setPassword("secret");
    return ftp;
  }

  private Path file(String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text);
  }

  @Test
  void logsOnUploadsAndAppendsPassiveAndActiveReportingItsEvents() throws Exception {
    Path home = Files.createDirectory(dir.resolve("home"));
    try (FtpTestServer server = new FtpTestServer(home, false, false)) {
      int free;
      // Binding port 0 and closing the socket yields a port that was free a moment earlier, used
      // below as a one-port range for active mode.
      try (ServerSocket s = new ServerSocket(0)) {
        free = s.getLocalPort();
      }
      for (boolean passive : new boolean[] { true, false }) {
        Recorder r = new Recorder();
        Ftp ftp = client(server.port, r);
        ftp.setPassive(passive);
        // config returns the setting's new value, here a range that starts and ends at the same
        // port.
        assertEquals(free + "-" + free, ftp.config("PortRange=" + free + "-" + free));
        ftp.setAccount("acct");
        ftp.logon();
        // Mode 2 is expected to send TYPE I, per the trace assertion below.
        ftp.setTransferMode(2);
        ftp.setLocalFile(file("a.txt", "first ").toString());
        ftp.setRemoteFile("r" + passive + ".txt");
        ftp.upload();
        ftp.setLocalFile(file("b.txt", "second").toString());
        // append sends APPE to the same remote file, so the server file ends up as "first second".
        ftp.append();
        ftp.logoff();

        assertEquals("first second", Files.readString(home.resolve("r" + passive + ".txt")));
        String all = String.join("\n", r.events);
        assertTrue(all.startsWith("1 220") && r.events.get(1).equals("status Connected"), all);
        assertTrue(all.contains("0 USER hitrack") && all.contains("0 TYPE I") && all.contains("1 230"), all);
        // In active mode, the PORT argument splits the port into high and low bytes; for port
        // 50000 that is 195,80.
        assertTrue(all.contains(passive ? "0 PASV" : "0 PORT 127,0,0,1," + (free >> 8) + "," + (free & 255)), all);
        assertTrue(all.contains("0 STOR r" + passive + ".txt") && all.contains("0 APPE r" + passive + ".txt"), all);
        // b.txt holds 6 bytes, so its last transfer event reports 6 bytes at 100%, right before
        // the 226 reply and the end event.
        assertTrue(all.contains("transfer 6 100%\n1 226 Transfer complete.\nend"), all);
        assertTrue(r.events.get(r.events.size() - 1).equals("status Disconnected"), all);
      }
    }
  }

  @Test
  void refusalsAndStateErrorsGiveTheComponentsError() throws Exception {
    Path home = Files.createDirectory(dir.resolve("home"));
    try (FtpTestServer server = new FtpTestServer(home, false, false)) {
      Ftp ftp = client(server.port, new Recorder());
      ftp.setPassword("wrong");
      TelteTixException x = assertThrows(TelteTixException.class, ftp::logon);
      assertEquals("TelteTixException: [530] Authentication failed.", x.toString());
      // After the failed logon, upload fails with 102 without attempting a transfer.
      assertEquals(102, assertThrows(TelteTixException.class, ftp::upload).getCode());

      ftp.setPassword("secret");
      ftp.logon();
      ftp.setLocalFile(dir.resolve("missing").toString());
      assertEquals(104, assertThrows(TelteTixException.class, ftp::append).getCode());
      ftp.setLocalFile(file("a.txt", "x").toString());
      ftp.setRemoteFile("no/such/dir/a.txt");
      // Dividing by ten accepts any reply code from 550 to 559.
      assertEquals(55, assertThrows(TelteTixException.class, ftp::upload).getCode() / 10);
      ftp.logoff();
      // A second logoff on an already closed session must not throw.
      ftp.logoff();
    }
    Ftp ftp = LicenseGate.pass(new Ftp());
    // A descending port range, ReuseSSLSessionInDI=true, an unknown setting and start mode 4 are
    // each refused with 101.
    assertEquals(101, assertThrows(TelteTixException.class, () -> ftp.config("PortRange=9-1")).getCode());
    assertEquals(101, assertThrows(TelteTixException.class, () -> ftp.config("ReuseSSLSessionInDI=true")).getCode());
    assertEquals(101, assertThrows(TelteTixException.class, () -> ftp.config("NoSuchSetting")).getCode());
    assertEquals(101, assertThrows(TelteTixException.class, () -> ftp.setSSLStartMode(4)).getCode());
  }

  @Test
  void tlsExplicitAndImplicitAskTheListenerAboutAnUntrustedCertificate() throws Exception {
    for (boolean implicit : new boolean[] { false, true }) {
      // Each iteration needs its own home, because createDirectory fails when the folder already
      // exists.
      Path home = Files.createDirectory(dir.resolve("home" + implicit));
      try (FtpTestServer server = new FtpTestServer(home, true, implicit)) {
        Recorder r = new Recorder();
        Ftp ftp = client(server.port, r);
        // Start mode 1 is used for implicit TLS and 2 for explicit, matching the server's setting.
        ftp.setSSLStartMode(implicit ? 1 : 2);
        ftp.setPassive(true);
        // With acceptCert still false, the self-signed certificate is rejected and logon fails
        // with 105.
        assertEquals(105, assertThrows(TelteTixException.class, ftp::logon).getCode());
        assertTrue(r.events.contains("cert CN=localhost accept=false"), r.events.toString());

        r.acceptCert = true;
        ftp.logon();
        ftp.setLocalFile(file("a.txt", "secure").toString());
        ftp.setRemoteFile("s.txt");
        ftp.upload();
        ftp.logoff();
        assertEquals("secure", Files.readString(home.resolve("s.txt")));
        String all = String.join("\n", r.events);
        assertTrue(all.contains("ssl TLS started: TLSv1.2") && all.contains("0 PROT P"), all);
        // Only explicit mode sends AUTH TLS; in implicit mode TLS is running from the moment of
        // connection.
        assertEquals(implicit, !all.contains("0 AUTH TLS"), all);
      }
    }
  }
}
