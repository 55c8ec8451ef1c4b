package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import PridaRix.LicenseGate;

/**
 * Snmpagent answering snmp4j in this JVM (SnmpPeer) from its events, and sending it traps. The
 * listener answers a Get with "value of OID" (noSuchName for OIDs ending in .99), keeps the values
 * of a Set, and leaves GetNext requests for a later sendResponse.
 */
class SnmpagentTest {
  static final String A = "1.3.6.1.4.1.99.1.0", B = "1.3.6.1.4.1.99.2.0";

  Snmpagent agent;
  SnmpPeer peer;
  final Map<String, String> stored = new ConcurrentHashMap<>();
  /**
   * The test answers these events itself, from its own thread; the blocking queue lets it wait for
   * one with a timeout.
   */
  final BlockingQueue<SnmpagentGetNextRequestEvent> kept = new LinkedBlockingQueue<>();
  /**
   * A CopyOnWriteArrayList, because the listener adds from the agent's receiving thread while the
   * test reads the list.
   */
  final List<String> events = new CopyOnWriteArrayList<>();

  @BeforeEach
  void setUp() throws Exception {
    agent = LicenseGate.pass(new Snmpagent());
    agent.addSnmpagentEventListener(new DefaultSnmpagentEventListener() {
      @Override public void getRequest(SnmpagentGetRequestEvent e) {
        // The request's objects are read from the agent, which is the event source.
        SNMPObjectList objects = ((Snmpagent)e.getSource()).getObjects();
        try {
          for (int i = 0; i < objects.size(); i++) {
            SNMPObject o = objects.item(i);
            if (o.getOid().endsWith(".99")) {
              e.errorStatus = PDU.noSuchName;
              // errorIndex counts from 1, so the second binding gives index 2. The binding still
              // receives a value below, like every other binding.
              e.errorIndex = i + 1;
            }
            o.setObjectType(SNMPObject.otOctetString);
            o.setValue("value of " + o.getOid());
          }
        } catch (TelbeNoException ex) {
          // The calls in the loop can throw the checked TelbeNoException, which a listener method
          // cannot declare, so it is rethrown unchecked.
          throw new IllegalStateException(ex);
        }
        // A v2c request has an empty user and level 0, which gives "get 2  0", with two spaces.
        events.add("get " + e.SNMPVersion + " " + e.user + " " + e.securityLevel);
      }
      @Override public void setRequest(SnmpagentSetRequestEvent e) {
        SNMPObjectList objects = ((Snmpagent)e.getSource()).getObjects();
        for (int i = 0; i < objects.size(); i++)
          stored.put(objects.item(i).getOid(), new String(objects.item(i).getValue()));
      }
      @Override public void getNextRequest(SnmpagentGetNextRequestEvent e) {
        // With respond set to false the agent does not answer; the test answers later with
        // sendResponse, using the event's source port and request id.
        e.respond = false;
        kept.add(e);
      }
      @Override public void getUserPassword(SnmpagentGetUserPasswordEvent e) {
        if (e.user.equals("dynamic")) {
          // Only "dynamic" is handled. passwordType 1 gets the authentication password and any
          // other value the privacy password, with algorithm 2 in both cases. For any other user
          // the event is left as it is, so a user unknown to the agent gets a report.
          e.password = e.passwordType == 1 ? "authpass9" : "privpass9";
          e.algorithm = 2;
        }
      }
      @Override public void getUserSecurityLevel(SnmpagentGetUserSecurityLevelEvent e) {
        // Level 2 goes with authPriv requests: alice, sent with AUTH_PRIV, is logged with level 2.
        if (e.user.equals("dynamic"))
          e.securityLevel = 2;
      }
      @Override public void cacheEntry(SnmpagentCacheEntryEvent e) { events.add("cached " + e.user + " " + e.encryptionAlgorithm); }
      @Override public void report(SnmpagentReportEvent e) { events.add("report " + e.errorDescription); }
    });
    agent.setLocalHost("127.0.0.1");
    // Port 0 lets the system choose; every request below goes to the port that getLocalPort
    // reports once the agent is active.
    agent.setLocalPort(0);
    agent.setActive(true);
    peer = new SnmpPeer();
  }

  @AfterEach
  void tearDown() throws Exception {
    agent.dispose();
    peer.close();
  }

  /**
   * Adds one binding without a value per OID, as requests carry them. The PDU passed in decides
   * the kind: a plain PDU for v1 and v2c, a ScopedPDU for v3.
   */
  static PDU pdu(PDU pdu, int type, String... oids) {
    pdu.setType(type);
    for (String oid : oids)
      pdu.add(new VariableBinding(new OID(oid)));
    return pdu;
  }

  @Test
  void answersGetAndSetFromTheEvent() throws Exception {
    agent.removeSnmpagentEventListener(new DefaultSnmpagentEventListener()); // not the one held: it stays
    // Each binding of the v2c Get is answered by the listener with "value of " plus its OID.
    ResponseEvent<UdpAddress> r = peer.snmp.send(pdu(new PDU(), PDU.GET, A, B), SnmpPeer.community(agent.getLocalPort(), SnmpConstants.version2c));
    assertEquals(0, r.getResponse().getErrorStatus());
    assertEquals("value of " + A, r.getResponse().get(0).getVariable().toString());
    assertEquals("value of " + B, r.getResponse().get(1).getVariable().toString());

    // The second OID ends in .99, so the listener sets noSuchName with index 2, and the v1
    // response carries that status.
    r = peer.snmp.send(pdu(new PDU(), PDU.GET, A, "1.3.6.1.4.1.99.99"), SnmpPeer.community(agent.getLocalPort(), SnmpConstants.version1));
    assertEquals(PDU.noSuchName, r.getResponse().getErrorStatus());
    assertEquals(2, r.getResponse().getErrorIndex());

    PDU set = new PDU();
    set.setType(PDU.SET);
    set.add(new VariableBinding(new OID(A), new OctetString("first")));
    set.add(new VariableBinding(new OID(B), new OctetString("second")));
    r = peer.snmp.send(set, SnmpPeer.community(agent.getLocalPort(), SnmpConstants.version2c));
    assertEquals(0, r.getResponse().getErrorStatus());
    // The listener stored both values of the Set under their OIDs.
    assertEquals(Map.of(A, "first", B, "second"), stored);
    assertTrue(events.contains("get 2  0"), events.toString());
  }

  @Test
  void sendResponseAnswersARequestLater() throws Exception {
    // The GetNext is sent from another thread, because send blocks until the reply, and the reply
    // only comes from sendResponse below.
    CompletableFuture<ResponseEvent<UdpAddress>> answer = CompletableFuture.supplyAsync(() -> {
      try {
        return peer.snmp.send(pdu(new PDU(), PDU.GETNEXT, A), SnmpPeer.community(agent.getLocalPort(), SnmpConstants.version2c));
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    });
    SnmpagentGetNextRequestEvent e = kept.poll(5, TimeUnit.SECONDS);
    assertNotNull(e);
    // While the request is held, the test rewrites the first object, so the reply carries B with
    // "later".
    agent.getObjects().item(0).setOid(B);
    agent.getObjects().item(0).setValue("later");
    agent.getObjects().item(0).setObjectType(SNMPObject.otOctetString);
    // A request id one more than the held one is refused with a TelbeNoException; the matching id
    // then sends the reply.
    assertThrows(TelbeNoException.class, () -> agent.sendResponse("127.0.0.1", e.sourcePort, e.requestId + 1, "public", 2, 0));
    agent.sendResponse("127.0.0.1", e.sourcePort, e.requestId, "public", 2, 0);
    PDU r = answer.get(5, TimeUnit.SECONDS).getResponse();
    assertEquals(B, r.get(0).getOid().toDottedString());
    assertEquals("later", r.get(0).getVariable().toString());
  }

  @Test
  void v3AuthPrivGetWithAddedAndLookedUpUsers() throws Exception {
    // The protocol numbers 2 and 2 match SHA and AES-128 on the peer side, and the passwords are
    // the same.
    agent.addUser("alice", 2, "authpass1", 2, "privpass1");
    peer.user("alice", null, AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1");
    ResponseEvent<UdpAddress> r = peer.snmp.send(pdu(new ScopedPDU(), PDU.GET, A),
        SnmpPeer.user(agent.getLocalPort(), "alice", null, SecurityLevel.AUTH_PRIV));
    assertEquals("value of " + A, r.getResponse().get(0).getVariable().toString());
    assertTrue(events.contains("get 3 alice 2"), events.toString());

    // "dynamic" is never added with addUser; its passwords and level come from the getUserPassword
    // and getUserSecurityLevel handlers when its request arrives.
    peer.user("dynamic", null, AuthSHA.ID, "authpass9", PrivAES128.ID, "privpass9");
    r = peer.snmp.send(pdu(new ScopedPDU(), PDU.GET, B), SnmpPeer.user(agent.getLocalPort(), "dynamic", null, SecurityLevel.AUTH_PRIV));
    assertEquals("value of " + B, r.getResponse().get(0).getVariable().toString());

    // Neither the agent nor the handlers know "nobody", so the peer gets a REPORT PDU and the
    // agent fires a report event naming usmStatsUnknownUserNames.
    peer.user("nobody", null, AuthSHA.ID, "authpass0", PrivAES128.ID, "privpass0");
    r = peer.snmp.send(pdu(new ScopedPDU(), PDU.GET, B), SnmpPeer.user(agent.getLocalPort(), "nobody", null, SecurityLevel.AUTH_PRIV));
    assertEquals(PDU.REPORT, r.getResponse().getType());
    assertTrue(events.contains("report usmStatsUnknownUserNames"), events.toString());

    // showCache fires cacheEntry for the cached users; both the added user and the looked-up user
    // appear, each with the name of its encryption algorithm.
    agent.showCache();
    assertTrue(events.contains("cached alice AES") && events.contains("cached dynamic AES"), events.toString());
    // After removeUser and clearCache, showCache fires no events.
    agent.removeUser("alice");
    agent.clearCache();
    events.clear();
    agent.showCache();
    assertTrue(events.isEmpty(), events.toString());
  }

  @Test
  void sendsV1V2cAndV3Traps() throws Exception {
    String to = "127.0.0.1:" + peer.port;
    // The agent's object list supplies the trap's variable bindings.
    agent.getObjects().add(new SNMPObject(A, "hello".getBytes()));
    // By default the agent sends a v2c trap whose snmpTrapOID is the given OID.
    agent.sendTrap(to, "1.3.6.1.4.1.99.0.1");
    PDU trap = peer.received.poll(5, TimeUnit.SECONDS).getPDU();
    assertEquals(PDU.TRAP, trap.getType());
    assertEquals("1.3.6.1.4.1.99.0.1", trap.getVariable(SnmpConstants.snmpTrapOID).toString());
    assertEquals("hello", trap.getVariable(new OID(A)).toString());

    // In version 1 the trap OID is split: the part before .0 becomes the enterprise, and the last
    // arc, 5, becomes the specific trap number.
    agent.setSNMPVersion(1);
    agent.sendTrap(to, "1.3.6.1.4.1.99.0.5");
    PDUv1 v1 = (PDUv1)peer.received.poll(5, TimeUnit.SECONDS).getPDU();
    assertEquals(new OID("1.3.6.1.4.1.99"), v1.getEnterprise());
    assertEquals(5, v1.getSpecificTrap());

    // The peer has alice tied to the agent's engine id, because the agent is the authoritative
    // engine for the traps it sends.
    peer.user("alice", agent.getLocalEngineId(), AuthSHA.ID, "authpass1", PrivAES128.ID, "privpass1");
    // The user and passwords are given with the call; alice was never added with addUser in this
    // test.
    agent.sendSecureTrap(to, "1.3.6.1.4.1.99.0.2", "alice", 2, "authpass1", 2, "privpass1");
    CommandResponderEvent<?> e = peer.received.poll(5, TimeUnit.SECONDS);
    assertEquals(SecurityLevel.AUTH_PRIV, e.getSecurityLevel());
    assertEquals("1.3.6.1.4.1.99.0.2", e.getPDU().getVariable(SnmpConstants.snmpTrapOID).toString());
  }

  @Test
  void managerAndAgentOverTcp() throws Exception {
    // The agent is switched off before the transport changes and on again after it.
    agent.setActive(false);
    agent.config("Transport=TCP");
    agent.setActive(true);
    // A Snmpmgr set to TCP is the client here, because SnmpPeer listens only on UDP.
    Snmpmgr mgr = LicenseGate.pass(new Snmpmgr());
    try {
      mgr.config("Transport=TCP");
      mgr.setRemoteHost("127.0.0.1");
      mgr.setRemotePort(agent.getLocalPort());
      mgr.setTimeout(5);
      mgr.getObjects().add(new SNMPObject(A));
      mgr.sendGetRequest();
      assertEquals("value of " + A, mgr.value(A));
    } finally {
      mgr.dispose();
    }
  }

  @Test
  void refusedWithoutLicense() {
    // Without LicenseGate.pass the agent refuses the call with a RuntimeException.
    assertThrows(RuntimeException.class, () -> new Snmpagent().sendTrap("127.0.0.1", "1.3.6.1.4.1.99.0.1"));
  }
}
