package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Section;

/**
 * Mx behind the license gate against a DNS responder on 127.0.0.1 that answers from its own MX
 * records: one Response per record with its preference, the best MailServer, a missing domain as
 * an error, and a server that never answers ending at the timeout.
 */
class MxTest {

  private DatagramSocket socket;
  private Thread responder;

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the system choose; mx() reads it back for setDNSPort.
    socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    responder = new Thread(() -> {
      byte[] buf = new byte[512];
      while (!socket.isClosed()) {
        try {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          socket.receive(p);
          // The buffer is reused, so only the bytes of this datagram are parsed.
          Message q = new Message(java.util.Arrays.copyOf(p.getData(), p.getLength()));
          Name name = q.getQuestion().getName();
          if (name.toString().startsWith("silent."))
            continue;
          // The reply keeps the query ID for the client to match; QR marks it a response and AA
          // makes the events report authoritative true.
          Message r = new Message(q.getHeader().getID());
          r.getHeader().setFlag(Flags.QR);
          r.getHeader().setFlag(Flags.AA);
          r.addRecord(q.getQuestion(), Section.QUESTION);
          if (name.toString().equals("example.test.")) {
            // backup (preference 20) is listed before mail (10): events follow this order, while
            // MailServer takes the lowest preference, 10.
            r.addRecord(new MXRecord(name, DClass.IN, 300, 20, Name.fromString("backup.example.test.")), Section.ANSWER);
            r.addRecord(new MXRecord(name, DClass.IN, 600, 10, Name.fromString("mail.example.test.")), Section.ANSWER);
          }
          else {
            r.getHeader().setRcode(Rcode.NXDOMAIN);
          }
          byte[] out = r.toWire();
          socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
        }
        catch (Exception e) {
          // closed
        }
      }
    });
    // A daemon thread cannot keep the JVM alive if the loop is still blocked in receive.
    responder.setDaemon(true);
    responder.start();
  }

  @AfterEach
  void stop() {
    // Closing makes receive throw and isClosed true, which ends the responder loop.
    socket.close();
  }

  private Mx mx() throws Exception {
    Mx mx = LicenseGate.pass(new Mx());
    mx.setDNSServer("127.0.0.1");
    mx.setDNSPort(socket.getLocalPort());
    return mx;
  }

  @Test
  void resolveGivesEachRecord() throws Exception {
    Mx mx = mx();
    List<String> got = new ArrayList<String>();
    mx.addMxEventListener(new DefaultMxEventListener() {
      public void response(MxResponseEvent e) {
        got.add(e.requestId + " " + e.domain + " " + e.mailServer + " " + e.precedence + " " + e.timeToLive
            + " " + e.statusCode + " " + e.description + " " + e.authoritative);
      }
    });
    mx.setRequestId(7);
    // Only the domain after @ is queried, as the events show.
    mx.resolve("someone@example.test");
    assertEquals(List.of("7 example.test backup.example.test 20 300 0 NOERROR true",
        "7 example.test mail.example.test 10 600 0 NOERROR true"), got);
    assertEquals("mail.example.test", mx.getMailServer());
    assertEquals("NOERROR", mx.getStatus());
    assertTrue(mx.isIdle());
  }

  @Test
  void missingDomainAndSilentServerAreErrors() throws Exception {
    Mx mx = mx();
    // A plain name with no @ is used as the domain itself.
    TelteTixException e = assertThrows(TelteTixException.class, () -> mx.resolve("nowhere.test"));
    assertTrue(e.getMessage().contains("NXDOMAIN"));
    assertEquals("NXDOMAIN", mx.getStatus());
    assertEquals("", mx.getMailServer());
    mx.setTimeout(1);
    // A one-second timeout against the dropped query ends in code 3.
    assertEquals(3, assertThrows(TelteTixException.class, () -> mx.resolve("silent.test")).getCode());
  }

}
