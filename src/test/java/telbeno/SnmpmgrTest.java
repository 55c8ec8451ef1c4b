/*
 * Tests Snmpmgr as a client of Agent and as a receiver of traps and informs once the manager is
 * active. Agent is a small snmp4j agent, defined at the end of the file, that answers from a
 * sorted map of OIDs. setUp starts a new Agent and points a licensed manager at the Agent's port,
 * with a five second timeout and a listener that logs response, report and discovery events into
 * events. A request takes its bindings from the manager's object list, and after a reply the same
 * list holds the answered objects, which value reads by OID. For version 3 the tests choose the
 * user "u" plus the auth and priv numbers with useV3, which matches the users that Agent creates.
 */
package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import PridaRix.LicenseGate;

/**
 * Snmpmgr against an SNMP agent made of snmp4j in this JVM on 127.0.0.1 (port 0). The agent
 * answers community "public" and the v3 users "uAE" (A: auth 1-3, E: encryption 1-5), whose
 * passwords are "authpass" + A and "privpass" + E.
 */
class SnmpmgrTest {
  /**
   * Agent gives user u a p the protocols AUTH[a - 1] and PRIV[p - 1], so the manager's numbers 1-3
   * and 1-5 line up with these arrays: authentication 2 is SHA and encryption 2 is AES-128.
   */
  static final OID[] AUTH = { AuthMD5.ID, AuthSHA.ID, AuthHMAC192SHA256.ID };
  static final OID[] PRIV = { PrivDES.ID, PrivAES128.ID, Priv3DES.ID, PrivAES192.ID, PrivAES256.ID };

  Snmpmgr mgr;
  Agent agent;
  /**
   * The tests search this list for lines such as "response 0" or "report usmStatsWrongDigests".
   */
  final List<String> events = new ArrayList<>();

  @BeforeEach
  void setUp() throws Exception {
    mgr = LicenseGate.pass(new Snmpmgr());
    agent = new Agent();
    mgr.setRemoteHost("127.0.0.1");
    // The Agent's port is chosen by the system, so the manager is aimed at it only after the Agent
    // is created.
    mgr.setRemotePort(agent.port);
    mgr.setTimeout(5);
    mgr.addSnmpmgrEventListener(new DefaultSnmpmgrEventListener() {
      @Override public void response(SnmpmgrResponseEvent e) { events.add("response " + e.errorStatus); }
      @Override public void report(SnmpmgrReportEvent e) { events.add("report " + e.errorDescription); }
      @Override public void discoveryResponse(SnmpmgrDiscoveryResponseEvent e) { events.add("discovery " + e.engineId.length); }
    });
  }

  @AfterEach
  void tearDown() throws Exception {
    mgr.dispose();
    agent.snmp.close();
  }

  /**
   * For example, auth 2 and priv 2 give user u22, whose passwords on the Agent are authpass2 and
   * privpass2.
   */
  void useV3(int auth, int priv, String authPassword, String privPassword) throws TelbeNoException {
    mgr.setSNMPVersion(3);
    mgr.setUser("u" + auth + priv);
    mgr.setAuthenticationProtocol(auth);
    mgr.setAuthenticationPassword(authPassword);
    mgr.setEncryptionAlgorithm(priv);
    mgr.setEncryptionPassword(privPassword);
  }

  static void add(Snmpmgr m, String oid, String value, int type) throws TelbeNoException {
    // A null value gives a binding without data, as Get requests use; type is one of the
    // SNMPObject ot constants.
    m.getObjects().add(new SNMPObject(oid, value == null ? null : value.getBytes(), type));
  }

  @ParameterizedTest
  @ValueSource(ints = { 1, 2 })
  void getGetNextGetBulkSetAndWalk(int version) throws Exception {
    // 1 and 2 stand for v1 and v2c. The tests never set the community here, yet the Agent answers
    // only public, so public is the manager's default.
    mgr.setSNMPVersion(version);
    add(mgr, "1.3.6.1.4.1.99.1.0", "first", SNMPObject.otOctetString);
    add(mgr, "1.3.6.1.4.1.99.2.0", "42", SNMPObject.otInteger);
    // The Set writes both values into the Agent's map, which starts out holding only 99.1.0 =
    // "one". The Agent echoes the bindings back.
    mgr.sendSetRequest();
    assertEquals(0, mgr.getErrorStatus());
    assertEquals("noError", mgr.getErrorDescription());

    mgr.getObjects().clear();
    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    add(mgr, "1.3.6.1.4.1.99.2.0", null, SNMPObject.otNull);
    // The Get replaces the values and types in the list with the answer; value accepts the OID
    // with or without a leading dot.
    mgr.sendGetRequest();
    assertEquals("first", mgr.value("1.3.6.1.4.1.99.1.0"));
    assertEquals(SNMPObject.otInteger, mgr.getObjects().item(1).getObjectType());
    assertEquals("42", mgr.value(".1.3.6.1.4.1.99.2.0"));

    mgr.getObjects().clear();
    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    mgr.sendGetNextRequest();
    // GetNext replaces the object's OID with the next one in the map.
    assertEquals("1.3.6.1.4.1.99.2.0", mgr.getObjects().item(0).getOid());

    if (version == 2) {
      mgr.getObjects().clear();
      add(mgr, "1.3.6.1.4.1.99", null, SNMPObject.otNull);
      // From 1.3.6.1.4.1.99 with 5 repetitions, the map holds only 99.1.0 and 99.2.0 above it, so
      // the Agent returns those two and then endOfMibView, three bindings in all.
      mgr.sendGetBulkRequest(0, 5);
      assertEquals(3, mgr.getObjects().size()); // two objects and the end of the MIB view
      assertEquals(SNMPObject.otEndOfMibView, mgr.getObjects().item(2).getObjectType());
    } else {
      assertThrows(TelbeNoException.class, () -> mgr.sendGetBulkRequest(0, 5));
    }

    // This entry lies past the subtree; the size of 2 shows that walk stops at the first OID
    // outside the root rather than running to the end of the map.
    agent.mib.put(new OID("1.3.6.1.4.1.100.1.0"), new Integer32(7)); // outside the walked subtree
    mgr.walk("1.3.6.1.4.1.99");
    assertEquals(2, mgr.getObjects().size());
    assertEquals("first", mgr.value("1.3.6.1.4.1.99.1.0"));
    mgr.setWalkLimit(1);
    mgr.walk("1.3.6.1.4.1.99");
    assertEquals(1, mgr.getObjects().size());
    // With storing switched off, the walk still runs but leaves the object list empty.
    mgr.setStoreWalkObjects(false);
    mgr.walk("1.3.6.1.4.1.99");
    assertEquals(0, mgr.getObjects().size());
    assertTrue(events.contains("response 0"));
  }

  @ParameterizedTest
  @CsvSource({ "1,1", "2,2", "3,3", "1,4", "2,5" })
  void v3AuthPrivGetAfterDiscover(int auth, int priv) throws Exception {
    useV3(auth, priv, "authpass" + auth, "privpass" + priv);
    // discover learns the Agent's engine id, boots and time, and fires discoveryResponse with the
    // engine id, before any v3 request.
    mgr.discover();
    assertArrayEquals(agent.engineId, mgr.getRemoteEngineId());
    assertTrue(mgr.getRemoteEngineTime() >= 0 && mgr.getRemoteEngineBoots() >= 0);
    assertTrue(events.contains("discovery " + agent.engineId.length));

    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    mgr.sendGetRequest();
    assertEquals("one", mgr.value("1.3.6.1.4.1.99.1.0"));
  }

  @Test
  void hashedPasswordsServeTheRequests() throws Exception {
    useV3(2, 2, "authpass2", "privpass2");
    // Hashing needs the remote engine id, so it fails before discover.
    assertThrows(TelbeNoException.class, () -> mgr.hashPasswords()); // the engine id is needed
    mgr.discover();
    List<String> hashed = new ArrayList<>();
    String[] supplied = { null };
    mgr.addSnmpmgrEventListener(new DefaultSnmpmgrEventListener() {
      // The handler sees each password in turn. For the authentication password it sets hash to
      // the value in supplied, which is null the first time, and the Get that follows still
      // succeeds with the manager's own key.
      @Override public void hashPassword(SnmpmgrHashPasswordEvent e) { hashed.add(e.password); if (e.password.startsWith("auth")) e.hash = supplied[0]; }
    });
    mgr.hashPasswords();
    assertEquals(List.of("authpass2", "privpass2"), hashed);
    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    mgr.sendGetRequest();
    assertEquals("one", mgr.value("1.3.6.1.4.1.99.1.0"));

    supplied[0] = "00112233445566778899aabbccddeeff00112233"; // a key the handler supplies is the one used
    mgr.hashPasswords();
    // The supplied key does not match what the Agent derives from authpass2, so the Agent answers
    // with a usmStatsWrongDigests report, and the manager raises it as an exception with that
    // text.
    assertEquals("Report received: usmStatsWrongDigests.", assertThrows(TelbeNoException.class, () -> mgr.sendGetRequest()).getMessage());
  }

  @Test
  void wrongV3PasswordGivesTheReport() throws Exception {
    // The Agent's report strategy sends the failed-digest report without authentication, so the
    // manager can read it even with the wrong password.
    useV3(2, 2, "not-the-password", "");
    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    TelbeNoException e = assertThrows(TelbeNoException.class, () -> mgr.sendGetRequest());
    assertTrue(e.getMessage().contains("usmStatsWrongDigests"), e.getMessage());
    assertTrue(events.contains("report usmStatsWrongDigests"), events.toString());
  }

  @Test
  void timeoutInterruptAndAnswerWithoutWaiting() throws Exception {
    // The Agent ignores any community but public, so nothing answers and the Get ends in a
    // timeout.
    mgr.setCommunity("wrong");
    mgr.setTimeout(1);
    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    TelbeNoException e = assertThrows(TelbeNoException.class, () -> mgr.sendGetRequest());
    assertEquals("Timeout.", e.getMessage());

    mgr.setTimeout(30);
    CompletableFuture<TelbeNoException> f = CompletableFuture.supplyAsync(
        () -> assertThrows(TelbeNoException.class, () -> mgr.sendGetRequest()));
    long start = System.nanoTime();
    // interrupt is repeated every 20 ms until the request thread finishes, for at most five
    // seconds, because the request may not yet be waiting at the first call.
    while (!f.isDone() && System.nanoTime() - start < 5_000_000_000L) {
      mgr.interrupt();
      Thread.sleep(20);
    }
    assertEquals("Interrupted.", f.get(5, TimeUnit.SECONDS).getMessage());

    mgr.setCommunity("public");
    mgr.setTimeout(0); // no waiting: the answer comes through the Response event
    CompletableFuture<String> answered = new CompletableFuture<>();
    mgr.addSnmpmgrEventListener(new DefaultSnmpmgrEventListener() {
      @Override public void response(SnmpmgrResponseEvent e) {
        // During the event the answer is in the object list of the manager that is the event
        // source.
        answered.complete(new String(((Snmpmgr)e.getSource()).getObjects().item(0).getValue()));
      }
    });
    mgr.sendGetRequest();
    assertEquals("one", answered.get(5, TimeUnit.SECONDS));

    mgr.setTimeout(5); // a handler that fails ends the request with its error
    mgr.addSnmpmgrEventListener(new DefaultSnmpmgrEventListener() {
      @Override public void response(SnmpmgrResponseEvent e) { throw new IllegalStateException("handler"); }
    });
    // The handler's exception becomes a TelbeNoException: a fixed prefix followed by the handler's
    // message.
    assertEquals("External application error: handler", assertThrows(TelbeNoException.class, () -> mgr.sendGetRequest()).getMessage());
  }

  @Test
  void answersWithoutWaitingFromTwoHosts() throws Exception {
    // A second Agent on its own port, with the same map contents.
    Agent other = new Agent();
    LinkedBlockingQueue<Integer> answered = new LinkedBlockingQueue<>();
    mgr.addSnmpmgrEventListener(new DefaultSnmpmgrEventListener() {
      @Override public void response(SnmpmgrResponseEvent e) { answered.add(e.sourcePort); }
    });
    mgr.setTimeout(0);
    add(mgr, "1.3.6.1.4.1.99.1.0", null, SNMPObject.otNull);
    try {
      // Agent.processPdu is synchronized on the Agent, so holding that lock stalls the first
      // Agent's reply. With timeout 0 both Gets return at once, the other host's answer arrives
      // first, and the first Agent answers only once the block ends.
      synchronized (agent) { // the first agent answers once the other has answered
        mgr.sendGetRequest();
        mgr.setRemotePort(other.port);
        mgr.sendGetRequest();
        assertEquals(other.port, answered.poll(5, TimeUnit.SECONDS));
      }
      assertEquals(agent.port, answered.poll(5, TimeUnit.SECONDS));
    } finally {
      other.snmp.close();
    }
  }

  @Test
  void refusedWithoutLicense() {
    // Built without LicenseGate.pass, so the first request is refused with a RuntimeException.
    Snmpmgr unlicensed = new Snmpmgr();
    assertThrows(RuntimeException.class, () -> unlicensed.sendGetRequest());
  }

  @Test
  void activeManagerReceivesTrapsAndAnswersInforms() throws Exception {
    CompletableFuture<SnmpmgrTrapEvent> v2trap = new CompletableFuture<>(), v1trap = new CompletableFuture<>();
    List<String> trapValues = new ArrayList<>();
    CompletableFuture<byte[]> badPacket = new CompletableFuture<>();
    mgr.addSnmpmgrEventListener(new DefaultSnmpmgrEventListener() {
      @Override public void trap(SnmpmgrTrapEvent e) {
        // The first object is the trapped value, not sysUpTime or snmpTrapOID, which appear in the
        // event as timeStamp and trapOID.
        trapValues.add(new String(((Snmpmgr)e.getSource()).getObjects().item(0).getValue()));
        (e.SNMPVersion == 1 ? v1trap : v2trap).complete(e);
      }
      @Override public void informRequest(SnmpmgrInformRequestEvent e) { events.add("inform " + e.SNMPVersion + " " + e.user + " " + e.securityLevel); }
      @Override public void discoveryRequest(SnmpmgrDiscoveryRequestEvent e) { events.add("discovery request"); }
      @Override public void badPacket(SnmpmgrBadPacketEvent e) { badPacket.complete(e.packet); }
      @Override public void packetTrace(SnmpmgrPacketTraceEvent e) { events.add("trace " + e.direction); }
    });
    mgr.setLocalHost("127.0.0.1");
    mgr.setActive(true);
    assertTrue(mgr.getLocalPort() > 0);

    PDU trap = new PDU();
    trap.setType(PDU.TRAP);
    trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(1234)));
    trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.99.0.1")));
    trap.add(new VariableBinding(new OID("1.3.6.1.4.1.99.1.0"), new OctetString("trapped")));
    // The Agent's session sends the trap; Agent.processPdu ignores traps and informs, so they
    // never reach its map.
    agent.snmp.send(trap, SnmpPeer.community(mgr.getLocalPort(), SnmpConstants.version2c));
    SnmpmgrTrapEvent e = v2trap.get(5, TimeUnit.SECONDS);
    assertEquals("1.3.6.1.4.1.99.0.1", e.trapOID);
    assertEquals(1234, e.timeStamp);
    assertEquals("public", e.community);
    assertEquals("127.0.0.1", e.sourceAddress);
    assertEquals("trapped", trapValues.get(0));

    // From enterprise 1.3.6.1.4.1.99 and specific trap 5, the manager builds the trapOID
    // 1.3.6.1.4.1.99.0.5.
    agent.snmp.send(SnmpPeer.v1Trap(5, "127.0.0.1", "v1"), SnmpPeer.community(mgr.getLocalPort(), SnmpConstants.version1));
    assertEquals("1.3.6.1.4.1.99.0.5", v1trap.get(5, TimeUnit.SECONDS).trapOID);

    PDU inform = new PDU();
    inform.setType(PDU.INFORM);
    inform.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(1)));
    inform.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.99.0.2")));
    // An inform expects an answer, so send blocks until the active manager replies with a
    // RESPONSE; packet traces are logged with directions 1 and 2.
    ResponseEvent<UdpAddress> answer = agent.snmp.send(inform, SnmpPeer.community(mgr.getLocalPort(), SnmpConstants.version2c));
    assertNotNull(answer.getResponse(), "the inform is answered");
    assertEquals(PDU.RESPONSE, answer.getResponse().getType());
    assertTrue(events.contains("inform 2  0") && events.contains("trace 1") && events.contains("trace 2"), events.toString());

    // a v3 inform from a second manager: the receiver answers discovery and the authenticated inform
    useV3(2, 2, "authpass2", "privpass2");
    Snmpmgr sender = LicenseGate.pass(new Snmpmgr());
    try {
      sender.setRemoteHost("127.0.0.1");
      sender.setRemotePort(mgr.getLocalPort());
      sender.setTimeout(5);
      sender.setSNMPVersion(3);
      sender.setUser("u22");
      sender.setAuthenticationProtocol(2);
      sender.setAuthenticationPassword("authpass2");
      sender.setEncryptionAlgorithm(2);
      sender.setEncryptionPassword("privpass2");
      add(sender, "1.3.6.1.2.1.1.3.0", "5", SNMPObject.otTimeTicks);
      add(sender, "1.3.6.1.6.3.1.1.4.1.0", "1.3.6.1.4.1.99.0.3", SNMPObject.otObjectId);
      // The sender's inform goes to a receiver that fires discoveryRequest and then an inform
      // event for u22 at level 2.
      sender.sendInformRequest();
      assertEquals(0, sender.getErrorStatus());
    } finally {
      sender.dispose();
    }
    assertTrue(events.contains("inform 3 u22 2") && events.contains("discovery request"), events.toString());

    // Four bytes that are not an SNMP message come back unchanged in the badPacket event.
    try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
      byte[] junk = { 1, 2, 3, 4 };
      socket.send(new java.net.DatagramPacket(junk, junk.length, java.net.InetAddress.getByName("127.0.0.1"), mgr.getLocalPort()));
      assertArrayEquals(junk, badPacket.get(5, TimeUnit.SECONDS));
    }
  }

  /** A small agent: GET, GETNEXT, GETBULK and SET over a map, for community "public" and the v3 users. */
  static class Agent extends SnmpPeer {
    /**
     * A TreeMap, so that higherKey gives the next OID in arc order, which GetNext, GetBulk and
     * walks depend on.
     */
    final TreeMap<OID, Variable> mib = new TreeMap<>();

    Agent() throws IOException {
      // as agents commonly do, a report on a key the agent cannot verify goes without authentication
      SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
      mib.put(new OID("1.3.6.1.4.1.99.1.0"), new OctetString("one"));
      // Fifteen users, u11 to u35, one for each pair of authentication and privacy protocol.
      for (int a = 1; a <= 3; a++)
        for (int p = 1; p <= 5; p++)
          user("u" + a + p, null, AUTH[a - 1], "authpass" + a, PRIV[p - 1], "privpass" + p);
    }

    @Override
    public synchronized <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> e) {
      PDU req = e.getPDU();
      // Responses, reports and notifications are dropped, so the Agent never answers them.
      if (req == null || req.getType() == PDU.RESPONSE || req.getType() == PDU.REPORT || req.getType() == PDU.TRAP
          || req.getType() == PDU.V1TRAP || req.getType() == PDU.INFORM)
        return;
      // For v1 and v2c only community public is answered; any other request goes unanswered, and
      // the manager times out.
      if (e.getMessageProcessingModel() != MPv3.ID && !"public".equals(new String(e.getSecurityName())))
        return;
      // The clone keeps the request's header fields such as the request id; the bindings are
      // cleared and then rebuilt, one per requested binding or several for GetBulk.
      PDU resp = (PDU)req.clone();
      resp.setType(PDU.RESPONSE);
      resp.setVariableBindings(new ArrayList<VariableBinding>());
      int i = 0;
      for (VariableBinding vb : req.getVariableBindings()) {
        i++;
        OID oid = vb.getOid();
        switch (req.getType()) {
        case PDU.SET:
          mib.put(oid, vb.getVariable());
          resp.add(vb);
          break;
        case PDU.GET:
          resp.add(new VariableBinding(oid, mib.containsKey(oid) ? mib.get(oid) : Null.noSuchObject));
          break;
        default:
          // GetNext takes one step, and GetBulk up to max repetitions, ending early with
          // endOfMibView. For example, from 1.3.6.1.4.1.99 with two entries and 5 repetitions the
          // result is 99.1.0, 99.2.0 and then endOfMibView.
          int n = req.getType() == PDU.GETBULK ? req.getMaxRepetitions() : 1;
          for (int k = 0; k < n; k++) {
            OID next = mib.higherKey(oid);
            resp.add(next == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(next, mib.get(next)));
            if (next == null)
              break;
            oid = next;
          }
        }
        // v1 has no exception values, so a missing object or the end of the view turns the answer
        // into the request with noSuchName and i, the 1-based index of the binding.
        if (e.getMessageProcessingModel() == MPv1.ID && resp.get(resp.size() - 1).getVariable().isException()) {
          resp = (PDU)req.clone();
          resp.setType(PDU.RESPONSE);
          resp.setErrorStatus(PDU.noSuchName);
          resp.setErrorIndex(i);
          break;
        }
      }
      try {
        // The reply goes back through the dispatcher with the request's security data and state
        // reference, so a v3 reply is secured the same way as its request.
        e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
            e.getSecurityLevel(), resp, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
      // Marked as processed so that no other responder handles the request.
      e.setProcessed(true);
    }
  }
}
