package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.jupiter.api.Test;

/**
 * Netclock behind the license gate against time responders on 127.0.0.1 that give a known time:
 * the Time protocol over TCP and SNTP over UDP; an absent server is the component's error.
 */
class NetclockTest {

  private static final Instant KNOWN = Instant.parse("2020-01-02T03:04:05Z");

  /**
   * An RFC 868 responder: the time as seconds since 1900, then the connection closes.
   */
  private static Thread timeResponder(ServerSocket ss, Instant time) {
    Thread t = new Thread(() -> {
      try (Socket s = ss.accept()) {
        // Adding the offset between the 1900 and 1970 epochs gives RFC 868 seconds; the int cast
        // keeps the low 32 bits, which writeInt sends as the unsigned value even above
        // Integer.MAX_VALUE.
        new DataOutputStream(s.getOutputStream()).writeInt((int) (time.getEpochSecond() + 2208988800L));
      }
      catch (Exception e) {
      }
    });
    t.start();
    return t;
  }

  @Test
  void timeProtocolGivesKnownTime() throws Exception {
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      Thread t = timeResponder(ss, KNOWN);
      Netclock n = LicenseGate.pass(new Netclock());
      n.setTimeServer("127.0.0.1");
      n.setTimePort(ss.getLocalPort());
      n.setTimeout(5);
      n.getTime();
      // Waiting for the responder makes sure it has finished before the asserts.
      t.join(5000);
      assertEquals("2020-01-02T03:04:05Z", n.getServerTime());
      // LocalTime is the client's own clock, so it is only checked to be within a minute of now.
      assertTrue(Duration.between(Instant.parse(n.getLocalTime()), Instant.now()).abs().getSeconds() < 60);
    }
  }

  @Test
  void sntpGivesKnownTime() throws Exception {
    try (DatagramSocket ds = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
      Thread t = new Thread(() -> {
        try {
          NtpV3Impl req = new NtpV3Impl();
          // The request's own packet buffer receives the client datagram, which fills req.
          DatagramPacket p = req.getDatagramPacket();
          ds.receive(p);
          NtpV3Impl r = new NtpV3Impl();
          // Mode 4 marks a server reply; copying the client's transmit stamp into originate lets
          // the client match it to its request.
          r.setMode(4);
          r.setVersion(3);
          r.setStratum(1);
          r.setOriginateTimeStamp(req.getTransmitTimeStamp());
          r.setReceiveTimeStamp(TimeStamp.getNtpTime(KNOWN.toEpochMilli()));
          r.setTransmitTime(TimeStamp.getNtpTime(KNOWN.toEpochMilli()));
          DatagramPacket out = r.getDatagramPacket();
          out.setSocketAddress(p.getSocketAddress());
          ds.send(out);
        }
        catch (Exception e) {
        }
      });
      t.start();
      Netclock n = LicenseGate.pass(new Netclock());
      n.setProtocol(Netclock.tpSNTP);
      // Switching to SNTP sets the default port 123 before the test replaces it.
      assertEquals(123, n.getTimePort());
      n.setTimeServer("127.0.0.1");
      n.setTimePort(ds.getLocalPort());
      n.setTimeout(5);
      n.getTime();
      t.join(5000);
      // The SNTP result is compared within a second, not exactly.
      assertTrue(Duration.between(KNOWN, Instant.parse(n.getServerTime())).abs().toMillis() < 1000, n.getServerTime());
    }
  }

  @Test
  void absentServerIsError() throws Exception {
    int port;
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      // The socket is closed at once, leaving a port with no listener.
      port = ss.getLocalPort();
    }
    Netclock n = LicenseGate.pass(new Netclock());
    n.setTimeServer("127.0.0.1");
    n.setTimePort(port);
    n.setTimeout(5);
    assertEquals(3, assertThrows(TelteTixException.class, n::getTime).getCode());
  }
}
