/*
 * Sends a syslog packet from one Syslog component to another listening on a free loopback UDP
 * port, and checks the fields of the parsed packetIn event. It then sends raw datagrams that lack
 * a proper header and checks how they are flagged and defaulted. Events pass through a blocking
 * queue, so each poll waits up to five seconds for the listener's thread.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Syslog behind the license gate: one component sends to a receiving one on 127.0.0.1 and the
 * fields arrive; packets that do not conform to RFC 3164; bad codes.
 */
class SyslogTest {

  @Test
  void sendAndReceive() throws Exception {
    Syslog in = LicenseGate.pass(new Syslog());
    LinkedBlockingQueue<SyslogPacketInEvent> got = new LinkedBlockingQueue<SyslogPacketInEvent>();
    in.addSyslogEventListener(new DefaultSyslogEventListener() {
      public void packetIn(SyslogPacketInEvent e) { got.add(e); }
    });
    in.setLocalHost("127.0.0.1");
    // Port 0 asks for a free port; after activation, getLocalPort reports the one actually bound.
    in.setLocalPort(0);
    in.setActive(true);
    try {
      Syslog out = LicenseGate.pass(new Syslog());
      out.setRemoteHost("127.0.0.1");
      out.setRemotePort(in.getLocalPort());
      out.config("Hostname=web1");
      // Facility 4 and severity 3 give a priority of 4*8+3 = 35, which the raw packet starts with.
      out.sendPacket(4, 3, "login failed for bob");
      SyslogPacketInEvent e = got.poll(5, TimeUnit.SECONDS);
      assertNotNull(e);
      assertEquals(4, e.facilityCode);
      assertEquals("auth", e.facility);
      assertEquals(3, e.severityCode);
      assertEquals("Error", e.severity);
      assertEquals("web1", e.hostname);
      assertEquals("login failed for bob", e.message);
      assertTrue(e.conforms);
      // The timestamp takes the form of month abbreviation, space-padded day, and hh:mm:ss.
      assertTrue(e.timestamp.matches("[A-Z][a-z]{2} [ 123]\\d \\d\\d:\\d\\d:\\d\\d"), e.timestamp);
      assertEquals("127.0.0.1", e.sourceAddress);
      assertTrue(new String(e.packet).startsWith("<35>"));

      try (DatagramSocket raw = new DatagramSocket()) {
        // The first datagram has a priority but no valid header, and the second has neither; both
        // arrive as non-conforming with an empty hostname.
        for (String s : new String[] {"<165>no header here", "plain text"}) {
          byte[] b = s.getBytes();
          raw.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), in.getLocalPort()));
          e = got.poll(5, TimeUnit.SECONDS);
          assertFalse(e.conforms);
          assertEquals("", e.hostname);
        }
      }
      // The second packet had no PRI: user.Notice.
      assertEquals("user", e.facility);
      assertEquals("Notice", e.severity);
      assertEquals("plain text", e.message);

      // Facility 24 is out of range and raises code 404.
      assertEquals(404, assertThrows(TelteTixException.class, () -> out.sendPacket(24, 0, "x")).getCode());
      // LocalPort cannot change while the component is active, which raises code 401.
      assertEquals(401, assertThrows(TelteTixException.class, () -> in.setLocalPort(1)).getCode());
    }
    finally {
      // Deactivating in finally releases the port even when an assertion fails.
      in.setActive(false);
    }
    assertFalse(in.isActive());
  }
}
