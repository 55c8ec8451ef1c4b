/*
 * Tests the TCP SNMP manager, agent and trap manager against an snmp4j peer over plain TCP on
 * loopback, and against each other over TLS with self-signed certificates made per test in a
 * temporary directory. Helper methods build each component, store it in a field and attach
 * listeners that record events as text lines in events and disconnect descriptions in ended. The
 * assertions then check both the values returned and which events fired. tearDown disposes
 * whatever a test created, and stops the snmp4j peer's listen worker before closing it.
 */
package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.util.WorkerTask;

import PridaRix.LicenseGate;

/**
 * The TCP components against snmp4j over TCP in this JVM on 127.0.0.1 (port 0), and Snmptcpmgr
 * with Snmptcpagent over TLS on certificates made by Certmgr.
 */
@Timeout(30)
class SnmptcpTest {
  /**
   * OID used for every Get, trap variable and stored value in these tests.
   */
  static final String A = "1.3.6.1.4.1.99.1.0";

  @TempDir
  Path dir;
  /**
   * Listener callbacks arrive on component threads while the test thread reads this list, hence
   * the copy-on-write list; lines stay in arrival order.
   */
  final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Kept apart from events so a test can block on it until a connection has really ended.
   */
  final BlockingQueue<String> ended = new LinkedBlockingQueue<>();
  /**
   * Each of these is set by its helper and stays null when a test never builds it, which is why
   * tearDown checks each one for null.
   */
  Snmp peer;
  Snmptcpmgr mgr;
  Snmptcpagent agent;
  Snmptcptrapmgr trapmgr;

  @AfterEach
  void tearDown() throws Exception {
    if (mgr != null)
      mgr.dispose();
    if (agent != null)
      agent.dispose();
    if (trapmgr != null)
      trapmgr.dispose();
    if (peer != null) {
      // as the engines do: the server thread stops first, since snmp4j's close may hang on it
      DefaultTcpTransportMapping tm = (DefaultTcpTransportMapping)peer.getMessageDispatcher().getTransportMappings().iterator().next();
      WorkerTask w = tm.getListenWorkerTask();
      w.terminate();
      tm.wakeupServerSelector();
      // Waiting for the worker to exit means the close below no longer has a running server thread
      // to wait on.
      w.join();
      peer.close();
    }
  }

  /** snmp4j over TCP; listening on 127.0.0.1 with port 0, else a client. */
  Snmp peer(boolean listen, CommandResponder responder) throws Exception {
    // Port 0 lets the system pick a free port; tests read the bound port back from the mapping's
    // listen address. The mapping without an address only makes outgoing connections.
    peer = new Snmp(listen ? new DefaultTcpTransportMapping(new TcpAddress("127.0.0.1/0")) : new DefaultTcpTransportMapping());
    if (responder != null)
      peer.addCommandResponder(responder);
    // Needed for a client too, since responses come back through the transport's threads.
    peer.listen();
    return peer;
  }

  static CommunityTarget<TcpAddress> target(int port) {
    // The 5000 ms timeout bounds each snmp4j send, so a request with no answer returns instead of
    // hanging the test.
    CommunityTarget<TcpAddress> t = new CommunityTarget<>(new TcpAddress("127.0.0.1/" + port), new OctetString("public"));
    t.setVersion(SnmpConstants.version2c);
    t.setTimeout(5000);
    return t;
  }

  Snmptcpmgr manager(int port) throws Exception {
    mgr = LicenseGate.pass(new Snmptcpmgr());
    mgr.setRemoteHost("127.0.0.1");
    mgr.setRemotePort(port);
    mgr.setTimeout(5);
    mgr.addSnmptcpmgrEventListener(new DefaultSnmptcpmgrEventListener() {
      // The port in this line lets managerGetsValuesFromTcpAgentAndSeesItClose check that the
      // manager connected to the peer it started.
      @Override public void connected(SnmptcpmgrConnectedEvent e) { events.add("mgr connected " + e.remotePort); }
      // The text is "mgr <port> <description>"; tests match it by prefix or by suffix.
      @Override public void disconnected(SnmptcpmgrDisconnectedEvent e) { ended.add("mgr " + e.remotePort + " " + e.description); }
      @Override public void SSLServerAuthentication(SnmptcpmgrSSLServerAuthenticationEvent e) {
        // The listener leaves accept alone, so the line records the component's own decision next
        // to the validation status.
        events.add("server cert " + e.certSubject + " " + e.status + " " + e.accept);
      }
      @Override public void SSLStatus(SnmptcpmgrSSLStatusEvent e) { events.add("mgr status " + e.message); }
    });
    return mgr;
  }

  /** An agent that answers each Get with "value of OID"; a client certificate is taken where refuse is not its subject. */
  Snmptcpagent agent(String refuse) throws Exception {
    // Every component is built through LicenseGate.pass; refusedWithoutLicense in SnmptrapmgrTest
    // shows a call failing on a component that skipped it.
    agent = LicenseGate.pass(new Snmptcpagent());
    agent.setLocalHost("127.0.0.1");
    agent.setLocalPort(0);
    agent.addSnmptcpagentEventListener(new DefaultSnmptcpagentEventListener() {
      @Override public void getRequest(SnmptcpagentGetRequestEvent e) {
        try {
          // The listener fills in the requested object in place, and the agent answers with it;
          // agentAnswersTcpManagerFromItsEvent sees "value of 1.3.6.1.4.1.99.1.0" come back. Only
          // item 0 is filled, since each Get here asks for one OID.
          SNMPObject o = agent.getObjects().item(0);
          o.setObjectType(SNMPObject.otOctetString);
          o.setValue("value of " + o.getOid());
        } catch (TelbeNoException ex) {
          // Rethrown unchecked so a failure inside the callback is not lost silently.
          throw new IllegalStateException(ex);
        }
        // For the v2c Get the test expects "get 2  0", so the user part is blank there.
        events.add("get " + e.SNMPVersion + " " + e.user + " " + e.securityLevel);
      }
      @Override public void connected(SnmptcpagentConnectedEvent e) { events.add("agent connected"); }
      @Override public void connectionStatus(SnmptcpagentConnectionStatusEvent e) { events.add("agent status " + e.connectionEvent); }
      @Override public void SSLClientAuthentication(SnmptcpagentSSLClientAuthenticationEvent e) {
        // With refuse null every subject is taken, because equals(null) is false; only
        // refusedCertificateEndsTheConnection passes a subject, "CN=manager".
        e.accept = !e.certSubject.equals(refuse);
        events.add("client cert " + e.certSubject + " " + e.accept);
      }
    });
    return agent;
  }

  /** A self-signed certificate with its private key, made by Certmgr in a PFX file. */
  Certificate cert(String dn) throws Exception {
    Certmgr cm = LicenseGate.pass(new Certmgr());
    cm.setCertStoreType(Certmgr.cstPFXFile);
    // Each certificate gets its own PFX file named from the DN after its first three characters,
    // so "CN=agent" is stored as agent.pfx and two certificates in one test don't overwrite each
    // other.
    cm.setCertStore(dir.resolve(dn.substring(3) + ".pfx").toString());
    cm.setCertStorePassword("pw");
    cm.createCertificate(dn, 2048);
    return cm.getCert();
  }

  @Test
  void managerGetsValuesFromTcpAgentAndSeesItClose() throws Exception {
    // Records the address of each connection that sent a request, so the test can later close that
    // same connection from the snmp4j side.
    BlockingQueue<TcpAddress> from = new LinkedBlockingQueue<>();
    Snmp a = peer(true, new CommandResponder() {
      @Override public <T extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<T> e) {
        from.add((TcpAddress)e.getPeerAddress());
        // The clone keeps the request id and bindings, so the manager matches the answer to its
        // request; only the first binding's value is changed, to "one".
        PDU r = (PDU)e.getPDU().clone();
        r.setType(PDU.RESPONSE);
        r.get(0).setVariable(new OctetString("one"));
        try {
          // The state reference ties the response to the connection the request came on.
          e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
              e.getSecurityLevel(), r, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
        } catch (Exception ex) {
          throw new IllegalStateException(ex);
        }
      }
    });
    DefaultTcpTransportMapping tm = (DefaultTcpTransportMapping)a.getMessageDispatcher().getTransportMappings().iterator().next();
    // The real port, since the peer listened on port 0.
    int port = tm.getListenAddress().getPort();
    manager(port).getObjects().add(new SNMPObject(A));
    mgr.sendGetRequest();
    // sendGetRequest has already returned with the answer, so value(A) can read it at once.
    assertEquals("one", mgr.value(A));
    assertTrue(events.contains("mgr connected " + port), events.toString());
    // Closing the connection on the peer side must make the manager report a disconnect within
    // five seconds, with the peer's port in the text.
    tm.close(from.poll());
    assertTrue(ended.poll(5, TimeUnit.SECONDS).startsWith("mgr " + port));
  }

  @Test
  void agentAnswersTcpManagerFromItsEvent() throws Exception {
    // Activation binds the listening port, which the snmp4j client then reads through
    // getLocalPort.
    agent(null).setActive(true);
    PDU get = new PDU();
    get.add(new VariableBinding(new OID(A)));
    ResponseEvent<TcpAddress> r = peer(false, null).send(get, target(agent.getLocalPort()));
    assertEquals("value of " + A, r.getResponse().get(0).getVariable().toString());
    // The exact list also fixes the order: the status event comes before connected, then the Get.
    assertEquals(List.of("agent status Connected", "agent connected", "get 2  0"), events);
  }

  /**
   * Traps arrive on the trap manager's thread, so tests poll this queue with a timeout.
   */
  final BlockingQueue<SnmptcptrapmgrTrapEvent> traps = new LinkedBlockingQueue<>();

  /** A trap manager on 127.0.0.1 that takes any client certificate; not yet active. */
  Snmptcptrapmgr trapManager() throws Exception {
    trapmgr = LicenseGate.pass(new Snmptcptrapmgr());
    trapmgr.addSnmptcptrapmgrEventListener(new DefaultSnmptcptrapmgrEventListener() {
      @Override public void trap(SnmptcptrapmgrTrapEvent e) { traps.add(e); }
      @Override public void SSLClientAuthentication(SnmptcptrapmgrSSLClientAuthenticationEvent e) {
        // Every client certificate is accepted; the recorded subject lets agentSendsTrapOverTls
        // check which certificate the agent presented.
        e.accept = true;
        events.add("trap client cert " + e.certSubject);
      }
    });
    trapmgr.setLocalHost("127.0.0.1");
    trapmgr.setLocalPort(0);
    return trapmgr;
  }

  @Test
  void trapManagerReceivesTcpTrap() throws Exception {
    trapManager().setActive(true);
    PDU trap = new PDU();
    trap.setType(PDU.TRAP);
    trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.99.0.1")));
    trap.add(new VariableBinding(new OID(A), new OctetString("up")));
    // A trap gets no response, so the test waits on the traps queue instead of on send.
    peer(false, null).send(trap, target(trapmgr.getLocalPort()));
    SnmptcptrapmgrTrapEvent e = traps.poll(5, TimeUnit.SECONDS);
    // trapOID comes from the snmpTrapOID binding, and the second binding becomes the stored value
    // for A.
    assertEquals("1.3.6.1.4.1.99.0.1", e.trapOID);
    assertEquals("up", trapmgr.value(A));
  }

  /** Over TLS the agent's v3 trap reaches the trap manager with the agent certificate's subject as user; a v2c trap is refused. */
  @Test
  void agentSendsTrapOverTls() throws Exception {
    Certificate trapCert = cert("CN=traps");
    // TLS and client authentication are set before activation; the agent must then present its own
    // certificate.
    trapManager().setSSLEnabled(true);
    trapmgr.setSSLCert(trapCert);
    trapmgr.setSSLAuthenticateClients(true);
    trapmgr.setActive(true);
    agent(null).setSSLEnabled(true);
    agent.setSSLCert(cert("CN=agent"));
    // The agent trusts exactly the trap manager's self-signed certificate.
    agent.setSSLAcceptServerCert(trapCert);
    // This object is the variable the trap carries, read back below with trapmgr.value(A).
    agent.getObjects().add(new SNMPObject(A, "up".getBytes(), SNMPObject.otOctetString));
    // Though "someone" is passed here, the event's user is the agent certificate's subject, as the
    // assertions below check.
    agent.sendSecureTrap("127.0.0.1:" + trapmgr.getLocalPort(), "1.3.6.1.4.1.99.0.2", "someone", 0, "", 0, "");
    SnmptcptrapmgrTrapEvent e = traps.poll(5, TimeUnit.SECONDS);
    assertEquals("1.3.6.1.4.1.99.0.2", e.trapOID);
    assertEquals("CN=agent", e.user);
    assertEquals("up", trapmgr.value(A));
    assertTrue(events.contains("trap client cert CN=agent"), events.toString());
    // A plain sendTrap to the same TLS endpoint is refused with error code 309.
    assertEquals(309, assertThrows(TelbeNoException.class, () -> agent.sendTrap("127.0.0.1:" + trapmgr.getLocalPort(), "1.3.6.1.4.1.99.0.3")).getCode());
  }

  /** v3 over TLS: the agent's event takes the manager's certificate, the manager accepts the agent's as SSLAcceptServerCert. */
  @Test
  void managerAndAgentOverTls() throws Exception {
    Certificate agentCert = cert("CN=agent"), mgrCert = cert("CN=manager");
    agent(null).setSSLEnabled(true);
    agent.setSSLCert(agentCert);
    // The agent asks for a client certificate, which its listener accepts because refuse is null.
    agent.setSSLAuthenticateClients(true);
    agent.setActive(true);
    manager(agent.getLocalPort()).setSSLEnabled(true);
    mgr.setSSLCert(mgrCert);
    // The manager trusts the agent's self-signed certificate directly; managerAndAgentOverTls
    // expects status "OK" and accept true for it.
    mgr.setSSLAcceptServerCert(agentCert);
    mgr.setSNMPVersion(3);
    // The user equals the manager certificate's subject, and the agent's Get event reports that
    // same name.
    mgr.setUser("CN=manager");
    mgr.getObjects().add(new SNMPObject(A));
    mgr.sendGetRequest();
    assertEquals("value of " + A, mgr.value(A));
    // The server certificate the manager saw has the same encoded length as the agent's
    // certificate.
    assertEquals(agentCert.getEncoded().length, mgr.getSSLServerCert().getEncoded().length);
    // containsAll ignores order, since the manager's and the agent's events interleave across
    // threads.
    assertTrue(events.containsAll(List.of("server cert CN=agent OK true", "mgr status Server certificate CN=agent accepted.",
        "client cert CN=manager true", "get 3 CN=manager 2")), events.toString());
  }

  /** Untrusted, the agent's certificate is refused unless the event takes it; the agent's event refuses the manager's. */
  @Test
  void refusedCertificateEndsTheConnection() throws Exception {
    // The agent's listener refuses the manager's certificate by its subject.
    agent("CN=manager").setSSLEnabled(true);
    agent.setSSLCert(cert("CN=agent"));
    agent.setSSLAuthenticateClients(true);
    agent.setActive(true);
    // With no SSLAcceptServerCert, validation of the agent's self-signed certificate fails with a
    // status beginning "PKIX" and the listener leaves accept false.
    manager(agent.getLocalPort()).setSSLEnabled(true);
    mgr.setSSLCert(cert("CN=manager"));
    mgr.getObjects().add(new SNMPObject(A));
    TelbeNoException ex = assertThrows(TelbeNoException.class, mgr::sendGetRequest);
    assertEquals(317, ex.getCode(), ex.getMessage());
    assertTrue(ended.poll(5, TimeUnit.SECONDS).endsWith("The certificate CN=agent was refused."));
    assertTrue(events.contains("mgr status Server certificate CN=agent refused."), events.toString());
    assertTrue(events.stream().anyMatch(s -> s.startsWith("server cert CN=agent PKIX") && s.endsWith(" false")));

    // Cleared so the second attempt's events are checked alone.
    events.clear();
    // Now the manager trusts the agent, so the handshake reaches the agent's client check, which
    // refuses "CN=manager"; the call fails with the same code 317.
    mgr.setSSLAcceptServerCert(agent.getSSLCert());
    assertEquals(317, assertThrows(TelbeNoException.class, mgr::sendGetRequest).getCode());
    assertTrue(events.contains("client cert CN=manager false"), events.toString());
  }
}
