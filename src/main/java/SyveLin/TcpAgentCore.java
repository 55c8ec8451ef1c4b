package SyveLin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

/**
 * The SNMP agent engine (Snmpagent over UDP, Snmptcpagent over TCP; the transport is the setting
 * "Transport"). It has no MIB: while Active, each Get, GetNext, GetBulk and Set request fills
 * Objects and fires its event, where the application sets the values and the error status and
 * index; the engine then answers, or keeps the request for sendResponse / sendSecureResponse when
 * the event clears respond. v3 users come from addUser, or on demand from the GetUserPassword and
 * GetUserSecurityLevel events. Traps go out with sendTrap (v1 or v2c) and sendSecureTrap (v3, the
 * only one over TLS).
 */
public class TcpAgentCore extends SnmpEngineBase {
	private static final OID SNMP_TRAPS = new OID("1.3.6.1.6.3.1.1.5");

	private int snmpVersion = 2;
	private long sysUpTime;
	private final long started = System.currentTimeMillis();
	// the requests that wait for a later response, by "host:port/requestId"
	private transient Map<String, CommandResponderEvent<?>> waiting = new LinkedHashMap<String, CommandResponderEvent<?>>();

	public TcpAgentCore(SnmpComponent component, Object lock) {
		super(component, lock);
		localPort = 161;
	}

	/** The requests that wait belong to the session, which is not serialized. */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		waiting = new LinkedHashMap<String, CommandResponderEvent<?>>();
	}

	/** The version of the traps that sendTrap sends (1 or 2). */
	public int getSNMPVersion() { return snmpVersion; }

	public void setSNMPVersion(int v) {
		if (v < 1 || v > 3)
			throw new EccRuntimeException(302, "Invalid SNMP version: " + v + ".");
		snmpVersion = v;
	}

	/** The time stamp of the traps, in hundredths of a second; 0 means the time since the engine began. */
	public long getSysUpTime() { return sysUpTime; }
	public void setSysUpTime(long v) { sysUpTime = v; }

	public void addUser(String user, int authAlgorithm, String authPassword, int encAlgorithm, String encPassword) {
		addCachedUser(new CachedUser(user, null, authAlgorithm, authPassword, encAlgorithm, encPassword));
	}

	public void removeUser(String user) {
		synchronized (users) {
			for (CachedUser u : new ArrayList<CachedUser>(users))
				if (u.name.equals(user))
					removeCachedUser(u.name, u.engineId);
		}
	}

	/** Fires CacheEntry for each user of the table. */
	public void showCache() {
		for (CachedUser u : cachedUsers())
			component.fireCacheEntry(u.name, u.authPassword.length() == 0 ? "" : AUTH_NAMES[u.auth], u.authPassword,
					u.encPassword.length() == 0 ? "" : PRIV_NAMES[u.enc], u.encPassword);
	}


	public void reset() {
		synchronized (lock) {
			resetLocal(161);
			snmpVersion = 2;
			sysUpTime = 0;
			waiting.clear();
		}
	}

	// ---- requests ----

	/** While Active, a request fills Objects and fires its event; the answer follows unless refused. */
	public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
		PDU pdu = e.getPDU();
		int type = pdu == null ? 0 : pdu.getType();
		if (!active || !acceptData || discovery(e) || (type != PDU.GET && type != PDU.GETNEXT && type != PDU.GETBULK && type != PDU.SET))
			return;
		e.setProcessed(true);
		int version = version(e), level = level(e);
		String comm = community(e), usr = user(e);
		int id = pdu.getRequestID().getValue();
		int msgId = e.getStateReference() == null || e.getStateReference().getMsgID() == null ? 0
				: e.getStateReference().getMsgID().getID();
		String src = host(e.getPeerAddress());
		int srcPort = port(e.getPeerAddress());
		synchronized (objects) {
			objects.clear();
			for (VariableBinding vb : pdu.getVariableBindings())
				objects.add(SNMPCore.fromVariableBinding(vb));
		}
		int[] ei = { 0 }, es = { 0 };
		boolean[] respond = { true };
		// kept from the start, so that sendResponse may answer as soon as the event is seen
		String key = src + ":" + srcPort + "/" + id;
		synchronized (waiting) {
			waiting.put(key, e);
		}
		if (type == PDU.GET)
			component.fireGetRequest(id, msgId, version, comm, usr, level, src, srcPort, ei, es, "", respond);
		else if (type == PDU.GETNEXT)
			component.fireGetNextRequest(id, msgId, version, comm, usr, level, src, srcPort, ei, es, "", respond);
		else if (type == PDU.GETBULK)
			component.fireGetBulkRequest(id, msgId, version, comm, usr, level, src, srcPort, pdu.getNonRepeaters(),
					pdu.getMaxRepetitions(), ei, es, "", respond);
		else
			component.fireSetRequest(id, msgId, version, comm, usr, level, src, srcPort, ei, es, "", respond);
		if (!respond[0])
			return;
		synchronized (waiting) {
			if (waiting.remove(key) != e)
				return;
		}
		try {
			respond(e, answer(pdu, es[0], ei[0]));
		} catch (EccRuntimeException ex) {
			component.fireError(ex.getCode(), ex.getMessage());
		}
	}

	/** The answer to a request: Objects, with the error status and index. */
	private PDU answer(PDU request, int errorStatus, int errorIndex) {
		PDU answer = (PDU)request.clone();
		List<VariableBinding> vbs = new ArrayList<VariableBinding>();
		synchronized (objects) {
			for (SNMPCore o : objects)
				vbs.add(o.toVariableBinding());
		}
		answer.setVariableBindings(vbs);
		answer.setErrorStatus(errorStatus);
		answer.setErrorIndex(errorIndex);
		return answer;
	}

	private CommandResponderEvent<?> waitingRequest(String host, int port, int requestId) {
		synchronized (waiting) {
			CommandResponderEvent<?> e = waiting.remove(host(address(host, port)) + ":" + port + "/" + requestId);
			if (e == null)
				throw new EccRuntimeException(314, "No request " + requestId + " from " + host + ":" + port + " waits for a response.");
			return e;
		}
	}

	/** Answers a v1 or v2c request kept by its event, with Objects and the error status. */
	public void sendResponse(String remoteHost, int remotePort, int requestId, String community, int SNMPVersion, int errorStatus) {
		CommandResponderEvent<?> e = waitingRequest(remoteHost, remotePort, requestId);
		PDU answer = answer(e.getPDU(), errorStatus, 0);
		answer.setType(PDU.RESPONSE);
		respond(e.getMessageDispatcher(), SNMPVersion == 1 ? SnmpConstants.version1 : SnmpConstants.version2c,
				e.getSecurityModel(), text(community).getBytes(StandardCharsets.UTF_8), e.getSecurityLevel(), answer,
				e.getMaxSizeResponsePDU(), e.getStateReference());
	}

	/**
	 * Answers a v3 request kept by its event (found by host, port and request id; its message id
	 * must match), with Objects and the error status and index, at the level of the passwords.
	 */
	public void sendSecureResponse(String remoteHost, int remotePort, int requestId, int messageId, int errorStatus,
			int errorIndex, String user, int authAlgorithm, String authPassword, int encAlgorithm, String encPassword) {
		CommandResponderEvent<?> e = waitingRequest(remoteHost, remotePort, requestId);
		if (e.getStateReference().getMsgID() != null && e.getStateReference().getMsgID().getID() != messageId)
			throw new EccRuntimeException(314, "The message id " + messageId + " does not match the request.");
		PDU answer = answer(e.getPDU(), errorStatus, errorIndex);
		answer.setType(PDU.RESPONSE);
		respond(e.getMessageDispatcher(), e.getMessageProcessingModel(), e.getSecurityModel(),
				text(user).getBytes(StandardCharsets.UTF_8), securityLevel(authPassword, encPassword), answer,
				e.getMaxSizeResponsePDU(), e.getStateReference());
	}

	// ---- traps ----

	/** Sends a v1 or v2c trap (SNMPVersion) with Objects to host ("host" or "host:port", port 162); not over TLS. */
	public void sendTrap(String host, String trapOID) {
		if (snmpVersion == 3)
			throw new EccRuntimeException(309, "SNMPv3 traps go with sendSecureTrap.");
		if (ssl)
			throw new EccRuntimeException(309, "TLS carries SNMPv3 alone: over TLS, traps go with sendSecureTrap.");
		CommunityTarget<Address> t = new CommunityTarget<Address>(address(host, 162), new OctetString("public"));
		t.setVersion(snmpVersion == 1 ? SnmpConstants.version1 : SnmpConstants.version2c);
		send(snmpVersion == 1 ? v1Trap(trapOID) : trap(new PDU(), trapOID), t);
	}

	/**
	 * Sends a v3 trap with Objects as user, from the local engine, at the level of the passwords;
	 * over TLS with the transport security model, where the receiver's user is the certificate's subject.
	 */
	public void sendSecureTrap(String host, String trapOID, String user, int authAlgorithm, String authPassword,
			int encAlgorithm, String encPassword) {
		open();
		OctetString name = new OctetString(text(user));
		synchronized (lock) {
			usm.addUser(name, new OctetString(localEngineId), usmUser(user, authAlgorithm, authPassword, encAlgorithm, encPassword));
		}
		Target<Address> t = v3Target(address(host, 162), text(user), localEngineId, securityLevel(authPassword, encPassword));
		send(trap(new ScopedPDU(), trapOID), t);
	}

	private void send(PDU pdu, Target<Address> t) {
		Snmp s = open();
		try {
			s.send(pdu, t);
		} catch (IOException ex) {
			throw new EccRuntimeException(ex, 310, "Cannot send: " + ex.getMessage());
		}
	}

	private long upTime() {
		return sysUpTime != 0 ? sysUpTime : (System.currentTimeMillis() - started) / 10;
	}

	private PDU trap(PDU pdu, String trapOID) {
		pdu.setType(PDU.TRAP);
		if (requestId != 0)
			pdu.setRequestID(new Integer32(requestId));
		pdu.add(new VariableBinding(SYS_UP_TIME, new TimeTicks(upTime())));
		pdu.add(new VariableBinding(SNMP_TRAP_OID, SNMPCore.toOID(trapOID)));
		return addObjects(pdu);
	}

	/** A v1 trap of the OID: a standard trap by its number, else enterprise.0.specific or enterprise.specific. */
	private PDU v1Trap(String trapOID) {
		OID oid = SNMPCore.toOID(trapOID);
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setTimestamp(upTime());
		if (oid.startsWith(SNMP_TRAPS) && oid.size() == SNMP_TRAPS.size() + 1 && oid.last() >= 1 && oid.last() <= 6) {
			pdu.setEnterprise(SNMP_TRAPS);
			pdu.setGenericTrap(oid.last() - 1);
		} else {
			pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			pdu.setSpecificTrap(oid.last());
			OID enterprise = oid.trim();
			pdu.setEnterprise(enterprise.size() > 1 && enterprise.last() == 0 ? enterprise.trim() : enterprise);
		}
		pdu.setAgentAddress(new IpAddress(localHost.length() == 0 ? "0.0.0.0" : localHost));
		return addObjects(pdu);
	}

	private PDU addObjects(PDU pdu) {
		synchronized (objects) {
			for (SNMPCore o : objects)
				pdu.add(o.toVariableBinding());
		}
		return pdu;
	}

	// ---- hooks ----

	@Override
	protected void askPassword(int type, String user, byte[] engineId, String[] password, int[] algorithm) {
		component.fireGetUserPassword(type, user, password, algorithm);
	}

	@Override
	protected void reportSent(int requestId, String user, int level, Address to, String what) {
		component.fireReport(requestId, 3, "", user, level, host(to), port(to), 0, 0, what);
	}
}
