/*
 * Tests the UDP trap manager receiving v1, v2c and v3 traps and informs sent by an snmp4j peer in
 * this JVM, and a v3 inform from Snmpmgr after discovery. setUp activates a new trap manager on a
 * free loopback port with listeners that copy each trap's first object value into values, record
 * inform, engine-check and password-request events as text, and complete bad with the first
 * bad-packet description. tearDown disposes the manager and closes the peer.
 */
package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import PridaRix.LicenseGate;

/** Snmptrapmgr receiving traps and informs from snmp4j in this JVM (SnmpPeer). */
class SnmptrapmgrTest {
  static final String A = "1.3.6.1.4.1.99.1.0";

  Snmptrapmgr mgr;
  SnmpPeer peer;
  final BlockingQueue<SnmptrapmgrTrapEvent> traps = new LinkedBlockingQueue<>();
  /**
   * values takes item 0's value while the event runs, so the list shows each trap's own value in
   * arrival order.
   */
  final List<String> values = new CopyOnWriteArrayList<>(), events = new CopyOnWriteArrayList<>();
  /**
   * Only the first bad packet is kept; later calls to complete have no effect.
   */
  final CompletableFuture<String> bad = new CompletableFuture<>();

  @BeforeEach
  void setUp() throws Exception {
    mgr = LicenseGate.pass(new Snmptrapmgr());
    mgr.addSnmptrapmgrEventListener(new DefaultSnmptrapmgrEventListener() {
      @Override public void trap(SnmptrapmgrTrapEvent e) {
        // The event source is the trap manager, whose objects hold the trap's bindings at this
        // point.
        values.add(new String(((Snmptrapmgr)e.getSource()).getObjects().item(0).getValue()));
        traps.add(e);
      }
      @Override public void informRequest(SnmptrapmgrInformRequestEvent e) { events.add("inform " + e.community); }
      @Override public void checkEngine(SnmptrapmgrCheckEngineEvent e) { events.add("engine " + e.isNew + " " + e.user); }
      @Override public void getUserPassword(SnmptrapmgrGetUserPasswordEvent e) { events.add("password? " + e.user); }
      @Override public void badPacket(SnmptrapmgrBadPacketEvent e) { bad.complete(e.errorDescription); }
    });
    mgr.setLocalHost("127.0.0.1");
    mgr.setLocalPort(0);
    // Activation binds the free port that the tests read back through getLocalPort.
    mgr.setActive(true);
    peer = new SnmpPeer();
  }

  @AfterEach
  void tearDown() throws Exception {
    mgr.dispose();
    peer.close();
  }

  /**
   * Builds the v2 trap or inform layout: sysUpTime, then snmpTrapOID, then one payload binding for
   * A; the 77 ticks come back as the event's timeStamp.
   */
  static PDU trap(PDU pdu, int type, String trapOid, String value) {
    pdu.setType(type);
    pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(77)));
    pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
    pdu.add(new VariableBinding(new OID(A), new OctetString(value)));
    return pdu;
  }

  @Test
  void receivesV1V2cAndV3Traps() throws Exception {
    // For this v2c trap the event's agentAddress matches the loopback sender.
    peer.snmp.send(trap(new PDU(), PDU.TRAP, "1.3.6.1.4.1.99.0.1", "v2c"), SnmpPeer.community(mgr.getLocalPort(), SnmpConstants.version2c));
    SnmptrapmgrTrapEvent e = traps.poll(5, TimeUnit.SECONDS);
    assertEquals("1.3.6.1.4.1.99.0.1", e.trapOID);
    assertEquals(77, e.timeStamp);
    assertEquals("public", e.community);
    assertEquals("127.0.0.1", e.agentAddress);

    // For the v1 trap the test expects trapOID ending in .5 and the agent address carried in the
    // PDU, not the sender's.
    peer.snmp.send(SnmpPeer.v1Trap(5, "192.0.2.7", "v1"), SnmpPeer.community(mgr.getLocalPort(), SnmpConstants.version1));
    e = traps.poll(5, TimeUnit.SECONDS);
    assertEquals(1, e.SNMPVersion);
    assertEquals("1.3.6.1.4.1.99.0.5", e.trapOID);
    assertEquals("192.0.2.7", e.agentAddress);

    mgr.addUser("alice", new byte[0], 2, "authpass1", 2, "privpass1");
    // The peer registers the same user with SHA authentication and AES-128 privacy and the
    // passwords given to the manager above.
    peer.user("alice", peer.engineId, AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1");
    peer.snmp.send(trap(new ScopedPDU(), PDU.TRAP, "1.3.6.1.4.1.99.0.3", "v3"),
        SnmpPeer.user(mgr.getLocalPort(), "alice", peer.engineId, SecurityLevel.AUTH_PRIV));
    e = traps.poll(5, TimeUnit.SECONDS);
    assertEquals("alice", e.user);
    assertEquals(2, e.securityLevel);
    // One value per trap, in send order.
    assertEquals(List.of("v2c", "v1", "v3"), values);
    // The first v3 trap from the peer's engine fires checkEngine with isNew true.
    assertTrue(events.contains("engine true alice"), events.toString());
  }

  @Test
  void answersAnInform() throws Exception {
    // An inform expects a response, so send waits until the manager answers or the target times
    // out.
    ResponseEvent<UdpAddress> r = peer.snmp.send(trap(new PDU(), PDU.INFORM, "1.3.6.1.4.1.99.0.2", "inform"),
        SnmpPeer.community(mgr.getLocalPort(), SnmpConstants.version2c));
    assertEquals(PDU.RESPONSE, r.getResponse().getType());
    assertEquals(List.of("inform public"), events);
  }

  /** Snmpmgr's discover() learns this authoritative engine's id, boots and time; its v3 inform is then answered. */
  @Test
  void managerDiscoversTheTrapManagerThenItsInformIsAnswered() throws Exception {
    mgr.addUser("bob", new byte[0], 2, "authpass1", 2, "privpass1");
    Snmpmgr m = LicenseGate.pass(new Snmpmgr());
    m.setRemoteHost("127.0.0.1");
    m.setRemotePort(mgr.getLocalPort());
    m.setTimeout(5);
    m.setSNMPVersion(3);
    m.setUser("bob");
    m.setAuthenticationProtocol(2);
    m.setAuthenticationPassword("authpass1");
    m.setEncryptionAlgorithm(2);
    m.setEncryptionPassword("privpass1");
    try {
      m.discover();
      // discover has learned the trap manager's own engine id.
      assertArrayEquals(mgr.getLocalEngineId(), m.getRemoteEngineId());
      m.getObjects().add(new SNMPObject(A, "x".getBytes(), SNMPObject.otOctetString));
      m.sendInformRequest();
      // The exact list shows that discovery and the authenticated inform produce no engine or
      // password events, only the inform.
      assertEquals(List.of("inform "), events);
    } finally {
      // Disposed in finally so a failed assertion still releases the manager.
      m.dispose();
    }
  }

  @Test
  void rejectsAV3TrapFromAnUnknownUser() throws Exception {
    // This user is registered only on the peer, never on the trap manager.
    peer.user("stranger", peer.engineId, AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1");
    peer.snmp.send(trap(new ScopedPDU(), PDU.TRAP, "1.3.6.1.4.1.99.0.3", "v3"),
        SnmpPeer.user(mgr.getLocalPort(), "stranger", peer.engineId, SecurityLevel.AUTH_PRIV));
    assertEquals("Bad packet: usmStatsUnknownUserNames.", bad.get(5, TimeUnit.SECONDS));
    // The manager still reports the engine and asks for a password before it rejects the packet,
    // and no trap event follows.
    assertEquals(List.of("engine true stranger", "password? stranger"), events);
    assertTrue(traps.isEmpty());
  }

  @Test
  void refusedWithoutLicense() {
    // Without LicenseGate.pass the component refuses the call.
    assertThrows(RuntimeException.class, () -> new Snmptrapmgr().addEngine(new byte[] { 1 }, 1, 1));
  }
}
