package telbeno;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The peer of the agent and trap manager tests: snmp4j in this JVM on 127.0.0.1, on a port the
 * system picks. It sends requests and notifications, and keeps the ones it receives.
 */
class SnmpPeer implements CommandResponder, AutoCloseable {
  final byte[] engineId = MPv3.createLocalEngineID();
  final BlockingQueue<CommandResponderEvent<?>> received = new LinkedBlockingQueue<>();
  /**
   * The USM is created with this peer's engine id, and MPv3 uses that USM, so both work with the
   * same local engine.
   */
  final USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(engineId), 0);
  final Snmp snmp;
  final int port;

  SnmpPeer() throws IOException {
    // Port 0 lets the system choose a free port; the port actually used is read back from the
    // transport.
    DefaultUdpTransportMapping tm = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
    MessageDispatcherImpl d = new MessageDispatcherImpl();
    d.addMessageProcessingModel(new MPv1());
    d.addMessageProcessingModel(new MPv2c());
    d.addMessageProcessingModel(new MPv3(usm));
    snmp = new Snmp(d, tm);
    snmp.addCommandResponder(this);
    snmp.listen();
    port = tm.getListenAddress().getPort();
  }

  /** A v3 user; with this peer's engine id it is the user of the notifications the peer sends. */
  void user(String name, byte[] engine, OID auth, String authPassword, OID priv, String privPassword) {
    UsmUser u = new UsmUser(new OctetString(name), auth, new OctetString(authPassword), priv, new OctetString(privPassword));
    // Without an engine id the user is stored for no particular engine. With one, as the agent
    // tests do with the agent's engine id, the user matches messages from that engine.
    if (engine == null)
      usm.addUser(u);
    else
      usm.addUser(new OctetString(name), new OctetString(engine), u);
  }

  /** An enterprise-specific v1 trap with one variable, 1.3.6.1.4.1.99.1.0. */
  static PDUv1 v1Trap(int specific, String agentAddress, String value) {
    PDUv1 v1 = new PDUv1();
    v1.setType(PDU.V1TRAP);
    v1.setEnterprise(new OID("1.3.6.1.4.1.99"));
    v1.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
    v1.setSpecificTrap(specific);
    v1.setAgentAddress(new IpAddress(agentAddress));
    v1.add(new VariableBinding(new OID("1.3.6.1.4.1.99.1.0"), new OctetString(value)));
    return v1;
  }

  /**
   * The community is public, and the timeout is five seconds. version is an snmp4j SnmpConstants
   * value such as version2c.
   */
  static CommunityTarget<UdpAddress> community(int port, int version) {
    CommunityTarget<UdpAddress> t = new CommunityTarget<>(new UdpAddress("127.0.0.1/" + port), new OctetString("public"));
    t.setVersion(version);
    t.setTimeout(5000);
    return t;
  }

  /**
   * When no authoritative engine id is given, it is left empty, and snmp4j discovers the engine
   * before the first request.
   */
  static UserTarget<UdpAddress> user(int port, String name, byte[] authoritativeEngine, int level) {
    UserTarget<UdpAddress> t = new UserTarget<>(new UdpAddress("127.0.0.1/" + port), new OctetString(name),
        authoritativeEngine == null ? new byte[0] : authoritativeEngine, level);
    t.setTimeout(5000);
    return t;
  }

  @Override
  public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> e) {
    // The dispatcher calls this for each incoming PDU; the unbounded queue lets a test wait for an
    // event with poll and a timeout.
    received.add(e);
  }

  @Override
  public void close() throws IOException {
    snmp.close();
  }
}
