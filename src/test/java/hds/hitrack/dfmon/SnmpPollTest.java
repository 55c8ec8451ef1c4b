/*
 * Drives SnmpPoll.pollDevice against a responder in the same JVM that answers from a TreeMap MIB,
 * and checks the device fields, severity and flags each poll leaves. setUp writes the timeout,
 * retry and security entries, loads them into SecurityRegistry and starts a fresh responder. It
 * then builds poller 1 and passes the poller's private snmpManager through LicenseGate.pass by
 * reflection. Each test builds a device bound to the responder's port and a named security entry,
 * then changes the responder's state (silence, dropped requests, MIB values) or the entry to
 * produce each outcome.
 */
package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PridaRix.LicenseGate;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.TreeMap;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SnmpPoll against an SNMP agent of snmp4j in this JVM on 127.0.0.1 (port 0), with the poller's
 * manager behind the license gate. SnmpPollPort -1 makes poller 1 use a port the system picks.
 */
@Timeout(30)
class SnmpPollTest {
    @TempDir
    Path dir;
    Agent agent;
    SnmpPoll poller;

    @BeforeEach
    void setUp() throws Exception {
        // Security entries are looked up by the name in device field 19: pub uses the community
        // the responder accepts, bad uses one it refuses, and v3 uses the responder's user with
        // its two passwords.
        Files.writeString(dir.resolve("t.config"), "SnmpTimeout = 1\nSnmpiterations = 2\nSnmpPollPort = -1\n"
                + "Security.pub = 1,public\nSecurity.bad = 1,private\nSecurity.v3 = 4,user1,authpass1,2,2,privpass1\n");
        Config2.dir = dir.toFile();
        Config2.setConfigFile("t.config");
        Config2.initialize();
        SecurityRegistry.load();
        agent = new Agent();
        poller = new SnmpPoll(1);
        // snmpManager is private, so it is read by reflection.
        Field f = SnmpPoll.class.getDeclaredField("snmpManager");
        f.setAccessible(true);
        LicenseGate.pass(f.get(poller));
    }

    @AfterEach
    void tearDown() throws Exception {
        // Closing the responder's Snmp frees its UDP port for the next test.
        agent.snmp.close();
        Log.flush();
    }

    SnmpDevice device(String securityId) {
        // Fields 0 and 4 give the name sw1 and the site S1, field 19 names the security entry, and
        // port 0 is the responder's address.
        SnmpDevice d = new SnmpDevice(0x2010 | 1);
        d.fields[0] = "sw1";
        d.fields[4] = "S1";
        d.fields[19] = securityId;
        d.ports[0] = new DevicePort("127.0.0.1:" + agent.port, new AddressResolver("127.0.0.1"));
        return d;
    }

    String log() throws IOException {
        Log.flush();
        return Files.readString(Log.currentFile().toPath());
    }

    @Test
    void pollsV2cDeviceIdentifiesItsTypeAndEvaluatesTheInterfaces() throws Exception {
        SnmpDevice d = device("pub");
        poller.pollDevice(d);
        // Property -1 is the number after the enterprises prefix 1.3.6.1.4.1 in the sysObjectID
        // 1.3.6.1.4.1.99.1.5, and property -31 is the rest, 1.5.
        assertEquals("99", d.getHandler().getProperty(-1));
        assertEquals("1.5", d.getProperty(-31));
        // Interface 2 is administratively up with operational status 2, down; interface 3 is down
        // too but also administratively down, and it is not reported.
        assertEquals("Interface 2 Down", d.getField(5));
        assertEquals(4, d.severity);
        assertEquals(9, d.pollState);
        assertEquals(1, d.statistics.polls);
        assertTrue(d.getTimestamp(9).getTime() > 0);

        // Changing interface 2's operational status from 2 to 3 turns the fault into a warning
        // with severity 1.
        agent.mib.put(new OID("1.3.6.1.2.1.2.2.1.8.2"), new Integer32(3));
        poller.pollDevice(d);
        assertEquals("1 Warning", d.getField(5));
        assertEquals(1, d.severity);
        // The low four bits of the flags hold the poll result: 1 after a good poll and 4 after a
        // failed one, as the other tests show.
        assertEquals(1, d.getFlags() & 0xF);
    }

    @Test
    void pollsV3AuthPrivDeviceWithTheUserOfTheSecurityEntry() throws Exception {
        SnmpDevice d = device("v3");
        poller.pollDevice(d);
        assertEquals("Interface 2 Down", d.getField(5));
        assertEquals(3, agent.securityLevel); // authPriv
    }

    @Test
    void wrongCommunityGivesTheHandlersErrorStatusAndMarksTheDeviceFailed() throws Exception {
        SnmpDevice d = device("pub");
        // A good poll comes first, so the failure happens on a device already identified.
        poller.pollDevice(d);
        d.fields[19] = "bad";
        poller.pollDevice(d);
        // The responder's authorizationError reaches field 5 as the handler's error text.
        assertEquals("SNMP authorizationError", d.getField(5));
        assertEquals(4, d.getFlags() & 0xF);
        assertTrue(log().contains("[2] Poll Failed"));

        d.fields[19] = "pub";
        // Back on pub, the flags return to 1.
        poller.pollDevice(d);
        assertEquals(1, d.getFlags() & 0xF);
    }

    @Test
    void silentDeviceIsMarkedFailedAfterFiveProbes() throws Exception {
        agent.silent = true;
        SnmpDevice d = device("pub");
        poller.pollDevice(d);
        assertEquals(5, agent.requests); // the probe of the one local address
        assertEquals(4, d.getFlags() & 0xF);
        assertTrue(log().contains("[2] No SNMP Response"));
    }

    @Test
    void aTimeoutWhileIdentifyingIsRetried() throws Exception {
        // Drops only the first request for sysObjectID, so identifying the device needs a second
        // attempt.
        agent.dropObjectId = 1;
        SnmpDevice d = device("pub");
        poller.pollDevice(d);
        // Zero shows the dropped request was really sent and counted down.
        assertEquals(0, agent.dropObjectId);
        assertEquals("Interface 2 Down", d.getField(5));
        assertEquals(1, d.getFlags() & 0xF);
    }

    /**
     * GET and GETNEXT over a map, for community "public" and the v3 user "user1" (SHA, AES128). Any
     * other community is answered with authorizationError.
     */
    static class Agent implements CommandResponder {
        /**
         * Sorted by OID, so higherKey gives the next object for GETNEXT.
         */
        final TreeMap<OID, Variable> mib = new TreeMap<>();
        final Snmp snmp;
        final int port;
        volatile boolean silent;
        /**
         * Counts every request, whether answered or not.
         */
        volatile int requests;
        /**
         * How many more sysObjectID requests to drop unanswered.
         */
        volatile int dropObjectId;
        /**
         * Security level of the last answered request.
         */
        volatile int securityLevel;

        Agent() throws IOException {
            // USM with a fresh local engine ID holding user1; only the v2c and v3 models are added
            // to the dispatcher.
            USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            usm.addUser(new UsmUser(new OctetString("user1"), AuthSHA.ID, new OctetString("authpass1"), PrivAES128.ID,
                    new OctetString("privpass1")));
            MessageDispatcherImpl md = new MessageDispatcherImpl();
            md.addMessageProcessingModel(new MPv2c());
            md.addMessageProcessingModel(new MPv3(usm));
            // Port 0 picks a free UDP port, which is read back after listen.
            DefaultUdpTransportMapping tm = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
            snmp = new Snmp(md, tm);
            snmp.addCommandResponder(this);
            snmp.listen();
            port = tm.getListenAddress().getPort();
            mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("test switch"));
            // sysObjectID under the enterprises subtree; the poller derives the device's type from
            // it.
            mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.4.1.99.1.5"));
            mib.put(new OID("1.3.6.1.2.1.1.3.0"), new TimeTicks(4200));
            mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("sw1"));
            int[][] ports = { { 1, 1 }, { 1, 2 }, { 2, 2 } }; // admin, oper of interfaces 1-3
            for (int i = 0; i < ports.length; i++) {
                mib.put(new OID("1.3.6.1.2.1.2.2.1.7." + (i + 1)), new Integer32(ports[i][0]));
                mib.put(new OID("1.3.6.1.2.1.2.2.1.8." + (i + 1)), new Integer32(ports[i][1]));
            }
            mib.put(new OID("1.3.6.1.2.1.2.2.1.9.1"), new TimeTicks(0));
        }

        @Override
        public synchronized <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> e) {
            PDU req = e.getPDU();
            requests++;
            // The decrement comes last in the condition, so it runs only for a request whose first
            // binding is under sysObjectID while drops remain; silent or dropped requests get no
            // response and the manager times out.
            if (silent || (dropObjectId > 0 && req.get(0).getOid().startsWith(new OID("1.3.6.1.2.1.1.2")) && dropObjectId-- > 0)) {
                return;
            }
            securityLevel = e.getSecurityLevel();
            // A clone keeps the request's ID and bindings, so the response matches its request.
            PDU resp = (PDU)req.clone();
            resp.setType(PDU.RESPONSE);
            // v3 requests are answered whatever their security name; other models are refused on
            // the first binding unless the community is public.
            if (e.getMessageProcessingModel() != MPv3.ID && !"public".equals(new String(e.getSecurityName()))) {
                resp.setErrorStatus(PDU.authorizationError);
                resp.setErrorIndex(1);
            }
            else {
                resp.setVariableBindings(new ArrayList<VariableBinding>());
                for (VariableBinding vb : req.getVariableBindings()) {
                    // GET returns the exact OID and any other type the next one in the map; for
                    // example, a GETNEXT on 1.3.6.1.2.1.1.1.0 yields 1.3.6.1.2.1.1.2.0.
                    OID oid = req.getType() == PDU.GET ? vb.getOid() : mib.higherKey(vb.getOid());
                    // When no next OID exists, the walk ends with endOfMibView on the requested
                    // OID; a GET for an absent OID gives noSuchObject.
                    resp.add(oid == null ? new VariableBinding(vb.getOid(), Null.endOfMibView)
                            : new VariableBinding(oid, mib.containsKey(oid) ? mib.get(oid) : Null.noSuchObject));
                }
            }
            try {
                e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                        e.getSecurityName(), e.getSecurityLevel(), resp, e.getMaxSizeResponsePDU(), e.getStateReference(),
                        new StatusInformation());
            }
            catch (Exception x) {
                throw new IllegalStateException(x);
            }
            // Marks the event handled so that no other responder takes it.
            e.setProcessed(true);
        }
    }
}
