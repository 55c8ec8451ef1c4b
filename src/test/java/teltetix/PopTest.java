package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Pop behind the license gate against a POP3 server in the JVM holding two messages: list,
 * retrieve, retrieve headers, delete; a wrong password; implicit SSL with the server
 * authentication event and SASL PLAIN, directly and through a SOCKS5 firewall.
 */
class PopTest {

  GreenMail mail;

  @BeforeEach
  void start() {
    // Port 0 in each setup gets a free port at start, read later through getPop3() and getPop3s().
    mail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
        new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3S)});
    mail.start();
    GreenMailUser u = mail.setUser("bob@example.org", "bob", "secret");
    // The first message has a quoted display name containing a comma, two To addresses and one Cc,
    // for the recipient parsing below.
    u.deliver(GreenMailUtil.newMimeMessage("From: Ann <ann@example.org>\r\nTo: \"Bob, B.\" <bob@example.org>, carl@example.org\r\n"
        + "Cc: dora@example.org\r\nSubject: first\r\nDate: Tue, 1 Dec 2026 10:00:00 +0000\r\n\r\nline one\r\nline two\r\n"));
    u.deliver(GreenMailUtil.newMimeMessage("From: carl@example.org\r\nTo: bob@example.org\r\nSubject: second\r\n\r\nbody two\r\n"));
  }

  @AfterEach
  void stop() {
    mail.stop();
  }

  Pop pop(int port) throws Exception {
    Pop pop = LicenseGate.pass(new Pop());
    pop.setMailServer("127.0.0.1");
    pop.setMailPort(port);
    pop.setUser("bob");
    pop.setPassword("secret");
    pop.setTimeout(10);
    return pop;
  }

  @Test
  void listRetrieveDelete() throws Exception {
    Pop pop = pop(mail.getPop3().getPort());
    List<String> ev = new ArrayList<String>();
    pop.addPopEventListener(new DefaultPopEventListener() {
      public void messageList(PopMessageListEvent e) { ev.add(e.messageNumber + ":" + e.messageUID + ":" + e.messageSize); }
      public void header(PopHeaderEvent e) { ev.add("h:" + e.field); }
      public void transfer(PopTransferEvent e) { ev.add("t:" + new String(e.text)); }
    });
    pop.connect();
    assertTrue(pop.isConnected());
    assertEquals(2, pop.getMessageCount());
    assertTrue(pop.getTotalSize() > 0);

    pop.listMessageSizes();
    assertEquals(2, ev.size());
    // Size listing gives number and size with an empty UID, so "1::" and a non-zero size.
    assertTrue(ev.get(0).startsWith("1::") && !ev.get(0).endsWith(":0"), ev.get(0));
    ev.clear();
    pop.listMessageUIDs();
    assertEquals(2, ev.size());
    // UID listing gives a UID with size 0.
    assertTrue(ev.get(1).matches("2:.+:0"), ev.get(1));

    ev.clear();
    // With no setMessageNumber, retrieve fetches message 1.
    pop.retrieve();
    assertEquals("first", pop.getMessageSubject());
    assertEquals("Ann <ann@example.org>", pop.getMessageFrom());
    assertEquals("line one\r\nline two\r\n", pop.getMessageText());
    // Transfer events carry body lines without their CRLF.
    assertTrue(ev.containsAll(List.of("h:Subject", "h:Cc", "t:line one", "t:line two")), ev.toString());
    assertFalse(pop.getMessageUID().isEmpty());
    MessageRecipientList to = pop.getMessageRecipients();
    // To entries come first, then Cc; the quoted name keeps its comma and the Cc address has
    // recipient type 1.
    assertEquals(3, to.size());
    assertEquals("bob@example.org", to.item(0).getAddress());
    assertEquals("Bob, B.", to.item(0).getName());
    assertEquals("dora@example.org", to.item(2).getAddress());
    assertEquals(1, to.item(2).getRecipientType());

    pop.setMessageNumber(2);
    pop.retrieveHeaders();
    assertEquals("second", pop.getMessageSubject());
    // retrieveHeaders leaves MessageText empty.
    assertEquals("", pop.getMessageText());

    pop.setMessageNumber(1);
    // A POP3 delete takes effect only when the session ends, so after reconnecting one message
    // remains and it is numbered 1.
    pop.delete();
    pop.disconnect();
    assertFalse(pop.isConnected());
    pop.connect();
    assertEquals(1, pop.getMessageCount());
    pop.retrieve();
    assertEquals("second", pop.getMessageSubject());
    pop.setMessageNumber(5);
    // Message 5 is past the mailbox and gives 309.
    assertEquals(309, assertThrows(TelteTixException.class, pop::retrieve).getCode());
    pop.disconnect();
  }

  @Test
  void wrongPassword() throws Exception {
    Pop pop = pop(mail.getPop3().getPort());
    pop.setPassword("wrong");
    TelteTixException e = assertThrows(TelteTixException.class, pop::connect);
    // A rejected login gives 307 and leaves no open connection.
    assertEquals(307, e.getCode());
    assertFalse(pop.isConnected());

    // APOP needs the timestamp in the greeting, which this server does not send.
    pop.setPassword("secret");
    pop.setAuthMechanism(Pop.amAPOP);
    assertEquals(306, assertThrows(TelteTixException.class, pop::connect).getCode());
    assertFalse(pop.isConnected());
  }

  @Test
  void saslPlainCredentialsAreMaskedInTheTrail() throws Exception {
    Pop pop = pop(mail.getPop3().getPort());
    pop.setAuthMechanism(Pop.amSASLPlain);
    List<String> sent = new ArrayList<String>();
    pop.addPopEventListener(new DefaultPopEventListener() {
      public void PITrail(PopPITrailEvent e) { if (e.direction == 0) sent.add(e.message); }
    });
    pop.connect();
    // Lines sent by the client have direction 0; the credential line is shown as asterisks, and
    // STAT follows the login.
    assertEquals(List.of("AUTH PLAIN", "********", "STAT"), sent);
    pop.disconnect();
  }

  @Test
  void implicitSslWithServerAuthentication() throws Exception {
    Pop pop = pop(mail.getPop3s().getPort());
    pop.setSSLStartMode(Pop.sslImplicit);
    pop.setAuthMechanism(Pop.amSASLPlain);
    // The test server's certificate is not trusted: without a listener that accepts it, no connection.
    assertEquals(305, assertThrows(TelteTixException.class, pop::connect).getCode());

    List<String> ev = new ArrayList<String>();
    pop.addPopEventListener(new DefaultPopEventListener() {
      public void SSLServerAuthentication(PopSSLServerAuthenticationEvent e) {
        // The event reports the untrusted certificate, and setting accept lets the handshake go
        // on; SSLStatus is raised first.
        ev.add("auth:" + e.status.startsWith("Server certificate not trusted"));
        e.accept = true;
      }
      public void SSLStatus(PopSSLStatusEvent e) { ev.add("status"); }
    });
    pop.connect();
    assertEquals(List.of("status", "auth:true"), ev);
    assertNotNull(pop.getSSLServerCert());
    assertEquals(2, pop.getMessageCount());
    pop.disconnect();

    // The expected text is built with the same zone and localized format, so the test holds in any
    // locale; the trailing (UTC) comment is ignored.
    assertEquals(java.time.ZonedDateTime.parse("2026-12-01T10:00Z").withZoneSameInstant(java.time.ZoneId.systemDefault())
        .format(java.time.format.DateTimeFormatter.ofLocalizedDateTime(java.time.format.FormatStyle.MEDIUM)),
        pop.localizeDate("Tue, 1 Dec 2026 10:00:00 +0000 (UTC)"));
    // An unparseable date gives 312.
    assertEquals(312, assertThrows(TelteTixException.class, () -> pop.localizeDate("soon")).getCode());
  }

  /** A SOCKS5 relay without authentication for one connection; the target it was asked for goes to seen. */
  static int socks5(List<String> seen) throws Exception {
    ServerSocket ss = new ServerSocket(0);
    new Thread(() -> {
      // Try-with-resources closes the listener after the first accept, so the relay serves one
      // connection only.
      try (ServerSocket l = ss; Socket in = l.accept(); Socket out = new Socket()) {
        DataInputStream r = new DataInputStream(in.getInputStream());
        OutputStream w = in.getOutputStream();
        // Version byte read, offered methods skipped, then 5,0 selects no authentication.
        r.readUnsignedByte();
        r.skipBytes(r.readUnsignedByte());
        w.write(new byte[] {5, 0});
        // Version, command and reserved byte are skipped; type 3 is a length-prefixed name, 1 an
        // IPv4 address, otherwise 16 bytes of IPv6.
        r.skipBytes(3);
        int type = r.readUnsignedByte();
        byte[] host = new byte[type == 3 ? r.readUnsignedByte() : type == 1 ? 4 : 16];
        r.readFully(host);
        String name = type == 3 ? new String(host) : java.net.InetAddress.getByAddress(host).getHostAddress();
        int port = r.readUnsignedShort();
        seen.add(name + ":" + port);
        out.connect(new java.net.InetSocketAddress(name, port));
        // Success reply with a zero IPv4 bound address and port.
        w.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        // One thread copies server to client while this one copies client to server until the
        // stream ends.
        new Thread(() -> { try { out.getInputStream().transferTo(w); } catch (Exception e) { } }).start();
        r.transferTo(out.getOutputStream());
      }
      catch (Exception e) {
      }
    }).start();
    return ss.getLocalPort();
  }

  @Test
  void implicitSslThroughSocksFirewall() throws Exception {
    Pop pop = pop(mail.getPop3s().getPort());
    pop.setSSLStartMode(Pop.sslImplicit);
    pop.addPopEventListener(new DefaultPopEventListener() {
      public void SSLServerAuthentication(PopSSLServerAuthenticationEvent e) { e.accept = true; }
    });
    // The relay thread writes and the test reads, so a thread-safe list is used.
    List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<String>();
    pop.setFirewall(new Firewall(Firewall.fwSOCKS5, "127.0.0.1", socks5(seen), "", ""));
    pop.connect();
    assertEquals(List.of("127.0.0.1:" + mail.getPop3s().getPort()), seen);
    assertEquals(2, pop.getMessageCount());
    pop.disconnect();
  }
}
