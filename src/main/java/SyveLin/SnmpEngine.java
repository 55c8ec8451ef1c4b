package SyveLin;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmTimeEntry;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * The SNMP manager engine (Snmpmgr over UDP, Snmptcpmgr over TCP; the transport is the setting
 * "Transport"). It holds the component's properties and runs the protocol on snmp4j. A request
 * waits at most Timeout seconds for its answer, and fails with "Timeout." when none comes; with
 * Timeout 0 it returns at once and the answer comes through the events. While Active, traps and
 * informs reaching LocalHost:LocalPort fire the Trap and InformRequest events.
 */
public class SnmpEngine extends SnmpEngineBase {
	private static final String[] ERROR_NAMES = { "noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr",
			"noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue", "noCreation", "inconsistentValue",
			"resourceUnavailable", "commitFailed", "undoFailed", "authorizationError", "notWritable", "inconsistentName" };

	private boolean storeWalkObjects = true;
	private String authenticationPassword = "";
	private String community = "public";
	private String encryptionPassword = "";
	private String remoteHost = "";
	private String user = "";
	private int authenticationProtocol = 1;
	private int encryptionAlgorithm = 1;
	private int remoteEngineBoots;
	private int remoteEngineTime;
	private int remotePort = 161;
	private int snmpVersion = 2;
	private int timeout = 60;
	private int walkLimit;
	private byte[] remoteEngineId = new byte[0];
	private int errorIndex;
	private int errorStatus;
	private String errorDescription = "";

	// settings of config()
	private boolean checkMessageOrigin = true;
	private String contextName = "";

	private Address currentTarget;
	// remote addresses of the requests whose answers are handled when they come
	private final List<Address> awaited = Collections.synchronizedList(new ArrayList<Address>());
	private transient volatile CompletableFuture<ResponseEvent<?>> pending;
	// keys made by hashPasswords, for hashedEngine
	private byte[] hashedEngine, authKey, privKey;
	private OctetString usmUser;

	public SnmpEngine(SnmpComponent component, Object lock) {
		super(component, lock);
	}

	// ---- properties ----

	public boolean isStoreWalkObjects() { return storeWalkObjects; }
	public void setStoreWalkObjects(boolean v) { storeWalkObjects = v; }

	public String getAuthenticationPassword() { return authenticationPassword; }
	public void setAuthenticationPassword(String v) { authenticationPassword = text(v); userChanged(); }

	public String getCommunity() { return community; }
	public void setCommunity(String v) { community = text(v); }

	public String getEncryptionPassword() { return encryptionPassword; }
	public void setEncryptionPassword(String v) { encryptionPassword = text(v); userChanged(); }

	public String getUser() { return user; }
	public void setUser(String v) { user = text(v); userChanged(); }

	public String getRemoteHost() { return remoteHost; }
	public void setRemoteHost(String v) { remoteHost = text(v); }

	public int getRemotePort() { return remotePort; }

	public void setRemotePort(int v) {
		remotePort = checkPort(v);
	}

	public int getAuthenticationProtocol() { return authenticationProtocol; }

	public void setAuthenticationProtocol(int v) {
		if (v < 1 || v > 3)
			throw new EccRuntimeException(302, "Invalid authentication protocol: " + v + ".");
		authenticationProtocol = v;
		userChanged();
	}

	public int getEncryptionAlgorithm() { return encryptionAlgorithm; }

	public void setEncryptionAlgorithm(int v) {
		if (v < 1 || v > 5)
			throw new EccRuntimeException(302, "Invalid encryption algorithm: " + v + ".");
		encryptionAlgorithm = v;
		userChanged();
	}

	public int getSNMPVersion() { return snmpVersion; }

	public void setSNMPVersion(int v) {
		if (v < 1 || v > 3)
			throw new EccRuntimeException(302, "Invalid SNMP version: " + v + ".");
		snmpVersion = v;
	}

	public int getRemoteEngineBoots() { return remoteEngineBoots; }
	public void setRemoteEngineBoots(int v) { remoteEngineBoots = v; }

	public int getRemoteEngineTime() { return remoteEngineTime; }
	public void setRemoteEngineTime(int v) { remoteEngineTime = v; }

	public int getTimeout() { return timeout; }
	public void setTimeout(int v) { timeout = Math.max(0, v); }

	public int getWalkLimit() { return walkLimit; }
	public void setWalkLimit(int v) { walkLimit = Math.max(0, v); }

	public byte[] getRemoteEngineId() { return remoteEngineId; }
	public void setRemoteEngineId(byte[] v) { remoteEngineId = v == null ? new byte[0] : v; }

	public int getErrorIndex() { return errorIndex; }
	public int getErrorStatus() { return errorStatus; }
	public String getErrorDescription() { return errorDescription; }

	// ---- operations ----

	/** The settings CheckMessageOrigin and ContextName. */
	@Override
	protected String configure(String name, String val) {
		if (name.equalsIgnoreCase("CheckMessageOrigin")) {
			if (val == null)
				return String.valueOf(checkMessageOrigin);
			checkMessageOrigin = Boolean.parseBoolean(val);
		} else if (name.equalsIgnoreCase("ContextName")) {
			if (val == null)
				return contextName;
			contextName = val;
		} else {
			return null;
		}
		return "";
	}

	public void sendGetRequest() { send(request(PDU.GET, false), false); }
	public void sendGetNextRequest() { send(request(PDU.GETNEXT, false), false); }
	public void sendSetRequest() { send(request(PDU.SET, true), false); }
	public void sendInformRequest() { send(request(PDU.INFORM, true), false); }

	public void sendGetBulkRequest(int nonRepeaters, int maxRepetitions) {
		PDU pdu = request(PDU.GETBULK, false);
		pdu.setNonRepeaters(nonRepeaters);
		pdu.setMaxRepetitions(maxRepetitions);
		send(pdu, false);
	}

	/**
	 * Walks the subtree below oid with GetNext requests, at most WalkLimit of them (0: no limit).
	 * The objects found end in Objects when StoreWalkObjects is set.
	 */
	public void walk(String oid) {
		OID root = SNMPCore.toOID(oid);
		OID next = root;
		List<SNMPCore> found = new ArrayList<SNMPCore>();
		for (int n = 0; walkLimit == 0 || n < walkLimit; n++) {
			objects.clear();
			objects.add(new SNMPCore(next.toDottedString()));
			send(request(PDU.GETNEXT, false), true);
			if (errorStatus != 0 || objects.isEmpty())
				break;
			SNMPCore o = objects.get(0);
			OID got = SNMPCore.toOID(o.getOid());
			if (o.getType() >= SNMPCore.TYPE_NO_SUCH_OBJECT || !got.startsWith(root) || got.compareTo(next) <= 0)
				break;
			found.add(o);
			next = got;
		}
		objects.clear();
		if (storeWalkObjects)
			objects.addAll(found);
	}

	/**
	 * Finds the remote engine's id, boots and time. With a user and an authentication password,
	 * an authenticated empty request follows, so boots and time come from an authenticated answer.
	 */
	public void discover() {
		reportError(null);
		Snmp s = open();
		Address address = currentTarget = remoteAddress();
		byte[] id = s.discoverAuthoritativeEngineID(address, waitMillis());
		if (id == null || id.length == 0)
			throw new EccRuntimeException(305, "Timeout.");
		remoteEngineId = id;
		if (snmpVersion == 3 && authenticationPassword.length() > 0) {
			prepareUser();
			try {
				ResponseEvent<Address> r = s.send(request(PDU.GET, false, new ArrayList<SNMPCore>()), target(address));
				if (r.getResponse() == null || r.getResponse().getType() == PDU.REPORT)
					handle(r);
			} catch (IOException ex) {
				throw new EccRuntimeException(ex, 310, "Cannot send: " + ex.getMessage());
			}
		}
		UsmTimeEntry entry = usm.getTimeTable().getEntry(new OctetString(id));
		if (entry != null) {
			remoteEngineBoots = entry.getEngineBoots();
			remoteEngineTime = entry.getLatestReceivedTime();
		}
		component.fireDiscoveryResponse(id, remoteEngineBoots, remoteEngineTime, user, securityLevel() - 1, host(address), port(address));
		handlerFailed();
	}

	/**
	 * Makes the keys of the authentication and encryption passwords for RemoteEngineId. The
	 * HashPassword event may supply a key (hex) instead; the keys serve the requests that follow.
	 */
	public void hashPasswords() {
		if (remoteEngineId.length == 0)
			throw new EccRuntimeException(306, "RemoteEngineId must be known to hash passwords.");
		byte[][] keys = keys(authenticationPassword, authenticationProtocol, encryptionPassword, encryptionAlgorithm, remoteEngineId);
		authKey = keys[0];
		privKey = keys[1];
		synchronized (lock) {
			hashedEngine = remoteEngineId;
			if (usm != null)
				addUser();
		}
	}

	/** The connection to the remote host ended: so does the request that waits for it. */
	@Override
	protected void disconnected(Address peer, String reason) {
		CompletableFuture<ResponseEvent<?>> f = pending;
		Address a = currentTarget;
		if (f != null && a != null && host(a).equals(host(peer)) && port(a) == port(peer))
			f.completeExceptionally(new EccRuntimeException(317, "Connection ended: " + reason));
	}

	/** Ends the request that is waiting. */
	public void interrupt() {
		CompletableFuture<ResponseEvent<?>> f = pending;
		if (f != null)
			f.completeExceptionally(new InterruptedIOException());
	}

	public void reset() {
		synchronized (lock) {
			resetLocal(0);
			storeWalkObjects = true;
			authenticationPassword = encryptionPassword = remoteHost = user = contextName = errorDescription = "";
			community = "public";
			authenticationProtocol = encryptionAlgorithm = 1;
			remoteEngineBoots = remoteEngineTime = walkLimit = errorIndex = errorStatus = 0;
			remotePort = 161;
			snmpVersion = 2;
			timeout = 60;
			remoteEngineId = new byte[0];
			hashedEngine = null;
			checkMessageOrigin = true;
		}
	}

	// ---- the session ----

	@Override
	protected Snmp createSnmp(MessageDispatcher d, TransportMapping<?> tm) {
		return new Manager(d, tm);
	}

	@Override
	protected void opened() {
		super.opened();
		usmUser = null;
		addUser();
	}

	/** A change of the user or the passwords drops the hashed keys, and reaches an open session. */
	private void userChanged() {
		synchronized (lock) {
			hashedEngine = null;
			if (usm != null)
				addUser();
		}
	}

	/** Before a v3 request: the remote engine's boots and time, where they were set. */
	private void prepareUser() {
		synchronized (lock) {
			if (remoteEngineId.length > 0 && (remoteEngineBoots > 0 || remoteEngineTime > 0)
					&& usm.getTimeTable().getEntry(new OctetString(remoteEngineId)) == null)
				usm.getTimeTable().addEntry(new UsmTimeEntry(new OctetString(remoteEngineId), remoteEngineBoots, remoteEngineTime));
		}
	}

	/** Puts the current user into the USM, with the keys of hashPasswords for that engine. */
	private void addUser() {
		if (usmUser != null)
			usm.removeAllUsers(usmUser);
		usmUser = null;
		if (user.length() == 0)
			return;
		OctetString name = usmUser = new OctetString(user);
		UsmUser u = usmUser(user, authenticationProtocol, authenticationPassword, encryptionAlgorithm, encryptionPassword);
		usm.addUser(name, u);
		if (hashedEngine != null && u.getAuthenticationProtocol() != null)
			usm.addLocalizedUser(hashedEngine, name, u.getAuthenticationProtocol(), authKey, u.getPrivacyProtocol(),
					u.getPrivacyProtocol() == null ? null : privKey);
	}

	/** The snmp4j security level of the current passwords; over TLS, that of the transport. */
	private int securityLevel() {
		return ssl ? SecurityLevel.AUTH_PRIV : securityLevel(authenticationPassword, encryptionPassword);
	}

	private Address remoteAddress() {
		return address(remoteHost, remotePort);
	}

	private Target<Address> target(Address address) {
		Target<Address> t;
		if (snmpVersion == 3) {
			t = v3Target(address, user, remoteEngineId, securityLevel());
		} else {
			t = new CommunityTarget<Address>(address, new OctetString(community));
			t.setVersion(snmpVersion == 1 ? SnmpConstants.version1 : SnmpConstants.version2c);
		}
		t.setRetries(0);
		t.setTimeout(waitMillis());
		return t;
	}

	private long waitMillis() {
		return (timeout > 0 ? timeout : 60) * 1000L;
	}

	private PDU request(int type, boolean values) {
		return request(type, values, objects);
	}

	private PDU request(int type, boolean values, List<SNMPCore> from) {
		if (snmpVersion == 1 && (type == PDU.GETBULK || type == PDU.INFORM))
			throw new EccRuntimeException(309, "Not supported in SNMPv1.");
		PDU pdu = snmpVersion == 3 ? new ScopedPDU() : snmpVersion == 1 ? new PDUv1() : new PDU();
		if (pdu instanceof ScopedPDU)
			((ScopedPDU)pdu).setContextName(new OctetString(contextName));
		pdu.setType(type);
		if (requestId != 0)
			pdu.setRequestID(new Integer32(requestId));
		synchronized (from) {
			for (SNMPCore o : from)
				pdu.add(values ? o.toVariableBinding() : new VariableBinding(SNMPCore.toOID(o.getOid())));
		}
		return pdu;
	}

	/**
	 * Sends the request. It waits for the answer when Timeout is set or wait is true; otherwise
	 * the answer is handled when it comes.
	 */
	private void send(PDU pdu, boolean wait) {
		reportError(null); // forget the failure of a handler of an earlier operation
		Snmp s = open();
		Address address = remoteAddress();
		Target<Address> t = target(address);
		if (snmpVersion == 3)
			prepareUser();
		boolean sync = wait || timeout > 0;
		CompletableFuture<ResponseEvent<?>> f = new CompletableFuture<ResponseEvent<?>>();
		ResponseListener l = new ResponseListener() {
			public <A extends Address> void onResponse(ResponseEvent<A> e) {
				((Snmp)e.getSource()).cancel(e.getRequest(), this);
				if (sync) {
					f.complete(e);
					return;
				}
				awaited.remove(address);
				try {
					handle(e);
				} catch (EccRuntimeException ex) {
					component.fireError(ex.getCode(), ex.getMessage());
				}
			}
		};
		currentTarget = address;
		if (sync)
			pending = f;
		else
			awaited.add(address);
		try {
			s.send(pdu, t, null, l);
			requestId = pdu.getRequestID().getValue() + 1;
			if (!sync)
				return;
			handle(f.get(waitMillis() + 2000, TimeUnit.MILLISECONDS));
			handlerFailed();
		} catch (IOException ex) {
			if (!sync)
				awaited.remove(address);
			throw new EccRuntimeException(ex, 310, "Cannot send: " + ex.getMessage());
		} catch (TimeoutException ex) {
			throw new EccRuntimeException(305, "Timeout.");
		} catch (ExecutionException ex) {
			if (ex.getCause() instanceof EccRuntimeException)
				throw (EccRuntimeException)ex.getCause();
			throw new EccRuntimeException(311, "Interrupted.");
		} catch (InterruptedException ex) {
			throw new EccRuntimeException(311, "Interrupted.");
		} finally {
			if (sync) {
				pending = null;
				s.cancel(pdu, l);
			}
		}
	}

	/** Takes the answer into Objects and the error properties, and fires Response or Report. */
	private void handle(ResponseEvent<?> e) {
		PDU r = e.getResponse();
		if (r == null) {
			if (e.getError() != null)
				throw new EccRuntimeException(e.getError(), 310, e.getError().getMessage());
			throw new EccRuntimeException(305, "Timeout.");
		}
		Address from = e.getPeerAddress();
		int version = snmpVersion;
		String comm = version < 3 ? community : "";
		String name = version == 3 ? user : "";
		int level = version == 3 ? securityLevel() - 1 : 0;
		if (r.getType() == PDU.REPORT) {
			String what = reportName(r);
			component.fireReport(r.getRequestID().getValue(), version, comm, name, level, host(from), port(from),
					r.getErrorIndex(), r.getErrorStatus(), what);
			throw new EccRuntimeException(312, "Report received: " + what + ".");
		}
		errorStatus = r.getErrorStatus();
		errorIndex = r.getErrorIndex();
		errorDescription = errorStatus >= 0 && errorStatus < ERROR_NAMES.length ? ERROR_NAMES[errorStatus] : r.getErrorStatusText();
		synchronized (objects) {
			objects.clear();
			for (VariableBinding vb : r.getVariableBindings())
				objects.add(SNMPCore.fromVariableBinding(vb));
		}
		component.fireResponse(r.getRequestID().getValue(), version, comm, name, level, host(from), port(from),
				errorIndex, errorStatus, errorDescription);
	}

	// ---- traps and informs ----

	/** While Active: a trap fires Trap, an inform fires InformRequest and is answered unless refused. */
	public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
		notification(e, false);
	}

	/** Matches answers by their origin while CheckMessageOrigin is set. */
	private class Manager extends Snmp {
		Manager(MessageDispatcher d, TransportMapping<?> tm) {
			super(d, tm);
		}

		@Override
		protected <A extends Address> boolean isResponseMatchingTarget(CommandResponderEvent<A> e, PendingRequest<?> r) {
			Address a = currentTarget;
			if (checkMessageOrigin && a != null && !a.equals(e.getPeerAddress()) && !awaited.contains(e.getPeerAddress()))
				return false;
			return super.isResponseMatchingTarget(e, r);
		}
	}
}
