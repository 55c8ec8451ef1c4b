package SyveLin;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.TransportStateReference;
import org.snmp4j.UserTarget;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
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
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmSecurityParameters;
import org.snmp4j.security.UsmTimeEntry;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP manager engine (Snmpmgr over UDP, Snmptcpmgr over TCP; the transport is the setting
 * "Transport"). It holds the component's properties and runs the protocol on snmp4j. A request
 * waits at most Timeout seconds for its answer, and fails with "Timeout." when none comes; with
 * Timeout 0 it returns at once and the answer comes through the events. While Active, traps and
 * informs reaching LocalHost:LocalPort fire the Trap and InformRequest events.
 */
public class SnmpEngine implements CommandResponder {
	/** Set by the component while it applies its defaults. */
	public boolean initializing;

	private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");
	private static final OID SNMP_TRAP_OID = new OID("1.3.6.1.6.3.1.1.4.1.0");
	private static final OID USM_STATS = new OID("1.3.6.1.6.3.15.1.1");
	private static final String[] USM_STATS_NAMES = { "", "usmStatsUnsupportedSecLevels", "usmStatsNotInTimeWindows",
			"usmStatsUnknownUserNames", "usmStatsUnknownEngineIDs", "usmStatsWrongDigests", "usmStatsDecryptionErrors" };
	private static final String[] ERROR_NAMES = { "noError", "tooBig", "noSuchName", "badValue", "readOnly", "genErr",
			"noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue", "noCreation", "inconsistentValue",
			"resourceUnavailable", "commitFailed", "undoFailed", "authorizationError", "notWritable", "inconsistentName" };

	static {
		SecurityProtocols p = SecurityProtocols.getInstance();
		p.addAuthenticationProtocol(new AuthMD5());
		p.addAuthenticationProtocol(new AuthSHA());
		p.addAuthenticationProtocol(new AuthHMAC192SHA256());
		p.addPrivacyProtocol(new PrivDES());
		p.addPrivacyProtocol(new PrivAES128());
		p.addPrivacyProtocol(new Priv3DES());
		p.addPrivacyProtocol(new PrivAES192());
		p.addPrivacyProtocol(new PrivAES256());
	}

	private final SnmpComponent component;
	private final Object lock;

	private boolean guiAvailable;
	private boolean acceptData = true;
	private boolean active;
	private boolean storeWalkObjects = true;
	private String authenticationPassword = "";
	private String community = "public";
	private String encryptionPassword = "";
	private String localHost = "";
	private String remoteHost = "";
	private String user = "";
	private int authenticationProtocol = 1;
	private int encryptionAlgorithm = 1;
	private int localPort;
	private int remoteEngineBoots;
	private int remoteEngineTime;
	private int remotePort = 161;
	private int snmpVersion = 2;
	private int timeout = 60;
	private int walkLimit;
	private byte[] localEngineId = new byte[0];
	private byte[] remoteEngineId = new byte[0];
	private int requestId;
	private int errorIndex;
	private int errorStatus;
	private String errorDescription = "";
	private final List<SNMPCore> objects = Collections.synchronizedList(new ArrayList<SNMPCore>());

	// settings of config()
	private boolean shareLocalPort;
	private boolean checkMessageOrigin = true;
	private String contextName = "";
	private boolean tcp;

	// the session, open while Active or after the first request
	private Snmp snmp;
	private USM usm;
	private int boundPort;
	private Address currentTarget;
	private volatile CompletableFuture<ResponseEvent<?>> pending;
	// keys made by hashPasswords, for hashedEngine
	private byte[] hashedEngine, authKey, privKey;
	private OctetString usmUser;

	public SnmpEngine(SnmpComponent component, Object lock) {
		this.component = component;
		this.lock = lock;
	}

	public boolean isGuiCheckRequired() {
		return true;
	}

	public void setGuiAvailable(boolean guiAvailable) {
		this.guiAvailable = guiAvailable;
	}

	public String getEncoding() {
		return "UTF-8";
	}

	/** Reports an error raised inside an event handler. */
	public void reportError(EccRuntimeException ex) {
		component.fireError(ex.getCode(), ex.getMessage());
	}

	// ---- properties ----

	public boolean isAcceptData() { return acceptData; }
	public void setAcceptData(boolean v) { acceptData = v; }

	public boolean isActive() { return active; }

	public void setActive(boolean v) {
		synchronized (lock) {
			if (v)
				open();
			else
				close();
			active = v;
		}
	}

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

	public String getLocalHost() { return localHost; }
	public void setLocalHost(String v) { localHost = text(v); rebind(); }

	/** While the session is open on port 0, the port the system chose. */
	public int getLocalPort() {
		Snmp s = snmp;
		return localPort == 0 && s != null ? boundPort : localPort;
	}

	public void setLocalPort(int v) {
		if (v < 0 || v > 65535)
			throw new EccRuntimeException(301, "Invalid port: " + v + ".");
		localPort = v;
		rebind();
	}

	public String getRemoteHost() { return remoteHost; }
	public void setRemoteHost(String v) { remoteHost = text(v); }

	public int getRemotePort() { return remotePort; }

	public void setRemotePort(int v) {
		if (v < 0 || v > 65535)
			throw new EccRuntimeException(301, "Invalid port: " + v + ".");
		remotePort = v;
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

	public byte[] getLocalEngineId() { return localEngineId; }

	public void setLocalEngineId(byte[] v) {
		localEngineId = v == null ? new byte[0] : v;
		rebind();
	}

	public byte[] getRemoteEngineId() { return remoteEngineId; }
	public void setRemoteEngineId(byte[] v) { remoteEngineId = v == null ? new byte[0] : v; }

	/** The id of the next request; 0 lets the engine choose one. */
	public int getRequestId() { return requestId; }
	public void setRequestId(long v) { requestId = (int)v; }

	public int getErrorIndex() { return errorIndex; }
	public int getErrorStatus() { return errorStatus; }
	public String getErrorDescription() { return errorDescription; }

	public List<SNMPCore> getObjects() { return objects; }

	// ---- operations ----

	/**
	 * "Name=Value" sets a setting and returns ""; "Name" returns its value. The settings:
	 * ShareLocalPort, GuiAvailable, CheckMessageOrigin, ContextName and Transport (UDP or TCP).
	 */
	public String config(String s) {
		if (s == null)
			return "";
		int eq = s.indexOf('=');
		String name = (eq < 0 ? s : s.substring(0, eq)).trim();
		String val = eq < 0 ? null : s.substring(eq + 1).trim();
		if (val != null && val.length() >= 2 && val.startsWith("\"") && val.endsWith("\""))
			val = val.substring(1, val.length() - 1);
		if (name.equalsIgnoreCase("ShareLocalPort")) {
			if (val == null)
				return String.valueOf(shareLocalPort);
			shareLocalPort = Boolean.parseBoolean(val);
			rebind();
		} else if (name.equalsIgnoreCase("GuiAvailable")) {
			if (val == null)
				return String.valueOf(guiAvailable);
			guiAvailable = Boolean.parseBoolean(val);
		} else if (name.equalsIgnoreCase("CheckMessageOrigin")) {
			if (val == null)
				return String.valueOf(checkMessageOrigin);
			checkMessageOrigin = Boolean.parseBoolean(val);
		} else if (name.equalsIgnoreCase("ContextName")) {
			if (val == null)
				return contextName;
			contextName = val;
		} else if (name.equalsIgnoreCase("Transport")) {
			if (val == null)
				return tcp ? "TCP" : "UDP";
			if (!val.equalsIgnoreCase("TCP") && !val.equalsIgnoreCase("UDP"))
				throw new EccRuntimeException(303, "Invalid transport: " + val + ".");
			tcp = val.equalsIgnoreCase("TCP");
			rebind();
		} else {
			throw new EccRuntimeException(303, "Unknown configuration setting: " + name + ".");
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

	/** The value of the object with this OID in Objects, as text. */
	public String value(String oid) {
		synchronized (objects) {
			for (SNMPCore o : objects)
				if (OidUtil.isEqual(o.getOid(), oid))
					return o.getValue() == null ? "" : new String(o.getValue(), StandardCharsets.UTF_8);
		}
		throw new EccRuntimeException(304, "No such object: " + oid + ".");
	}

	/**
	 * Finds the remote engine's id, boots and time. With a user and an authentication password,
	 * an authenticated empty request follows, so boots and time come from an authenticated answer.
	 */
	public void discover() {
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
	}

	/**
	 * Makes the keys of the authentication and encryption passwords for RemoteEngineId. The
	 * HashPassword event may supply a key (hex) instead; the keys serve the requests that follow.
	 */
	public void hashPasswords() {
		if (remoteEngineId.length == 0)
			throw new EccRuntimeException(306, "RemoteEngineId must be known to hash passwords.");
		SecurityProtocols p = SecurityProtocols.getInstance();
		OctetString ap = new OctetString(authenticationPassword), ep = new OctetString(encryptionPassword);
		authKey = authenticationPassword.length() == 0 ? null
				: hash(authenticationPassword, () -> p.passwordToKey(authOid(), ap, remoteEngineId));
		privKey = encryptionPassword.length() == 0 ? null
				: hash(encryptionPassword, () -> p.passwordToKey(privOid(), authOid(), ep, remoteEngineId));
		synchronized (lock) {
			hashedEngine = remoteEngineId;
			if (usm != null)
				addUser();
		}
	}

	private byte[] hash(String password, java.util.function.Supplier<byte[]> make) {
		String[] h = { null };
		component.fireHashPassword(password, authenticationProtocol, h);
		if (h[0] != null && h[0].length() > 0)
			return OctetString.fromHexString(h[0].replace(" ", "").replaceAll("(..)(?!$)", "$1:")).getValue();
		return make.get();
	}

	/** Ends the request that is waiting. */
	public void interrupt() {
		CompletableFuture<ResponseEvent<?>> f = pending;
		if (f != null)
			f.completeExceptionally(new InterruptedIOException());
	}

	/** The events fire on the engine's own threads; nothing waits in a queue. */
	public void doEvents() {
		Thread.yield();
	}

	public void reset() {
		synchronized (lock) {
			close();
			active = false;
			acceptData = true;
			storeWalkObjects = true;
			authenticationPassword = encryptionPassword = localHost = remoteHost = user = contextName = errorDescription = "";
			community = "public";
			authenticationProtocol = encryptionAlgorithm = 1;
			localPort = remoteEngineBoots = remoteEngineTime = walkLimit = requestId = errorIndex = errorStatus = 0;
			remotePort = 161;
			snmpVersion = 2;
			timeout = 60;
			localEngineId = new byte[0];
			remoteEngineId = new byte[0];
			hashedEngine = null;
			shareLocalPort = tcp = false;
			checkMessageOrigin = true;
			objects.clear();
		}
	}

	public void dispose() {
		synchronized (lock) {
			close();
			active = false;
		}
	}

	// ---- the session ----

	private Snmp open() {
		synchronized (lock) {
			if (snmp != null)
				return snmp;
			TransportMapping<?> tm = null;
			try {
				InetAddress bind = InetAddress.getByName(localHost.length() == 0 ? "0.0.0.0" : localHost);
				if (tcp)
					tm = new DefaultTcpTransportMapping(new TcpAddress(bind, localPort));
				else
					tm = new DefaultUdpTransportMapping(new UdpAddress(bind, localPort), shareLocalPort);
				if (localEngineId.length == 0)
					localEngineId = MPv3.createLocalEngineID();
				Dispatcher d = new Dispatcher();
				d.addMessageProcessingModel(new MPv1());
				d.addMessageProcessingModel(new MPv2c());
				usm = new USM(SecurityProtocols.getInstance(), new OctetString(localEngineId), 0);
				d.addMessageProcessingModel(new MPv3(usm));
				Manager s = new Manager(d, tm);
				s.addCommandResponder(this);
				addUser();
				s.listen();
				boundPort = port(tm.getListenAddress());
				snmp = s;
			} catch (IOException ex) {
				try {
					if (tm != null)
						tm.close();
				} catch (IOException ignored) {
				}
				throw new EccRuntimeException(ex, 307, "Cannot bind to " + localHost + ":" + localPort + ": " + ex.getMessage());
			}
		}
		component.fireReadyToSend();
		return snmp;
	}

	private void close() {
		synchronized (lock) {
			if (snmp == null)
				return;
			try {
				snmp.close();
			} catch (IOException ignored) {
			}
			snmp = null;
			usm = null;
			usmUser = null;
		}
	}

	/** A change of the local address takes effect at once while the session is open. */
	private void rebind() {
		if (snmp != null) {
			close();
			if (active)
				open();
		}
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
		OID auth = authenticationPassword.length() == 0 ? null : authOid();
		OID priv = auth == null || encryptionPassword.length() == 0 ? null : privOid();
		usm.addUser(name, new UsmUser(name, auth, auth == null ? null : new OctetString(authenticationPassword),
				priv, priv == null ? null : new OctetString(encryptionPassword)));
		if (hashedEngine != null && auth != null)
			usm.addLocalizedUser(hashedEngine, name, auth, authKey, priv, priv == null ? null : privKey);
	}

	private OID authOid() {
		switch (authenticationProtocol) {
		case 2: return AuthSHA.ID;
		case 3: return AuthHMAC192SHA256.ID;
		default: return AuthMD5.ID;
		}
	}

	private OID privOid() {
		switch (encryptionAlgorithm) {
		case 2: return PrivAES128.ID;
		case 3: return Priv3DES.ID;
		case 4: return PrivAES192.ID;
		case 5: return PrivAES256.ID;
		default: return PrivDES.ID;
		}
	}

	/** The snmp4j security level of the current passwords. */
	private int securityLevel() {
		if (authenticationPassword.length() == 0)
			return SecurityLevel.NOAUTH_NOPRIV;
		return encryptionPassword.length() == 0 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV;
	}

	private Address remoteAddress() {
		if (remoteHost.length() == 0)
			throw new EccRuntimeException(308, "RemoteHost is not set.");
		try {
			InetAddress a = InetAddress.getByName(remoteHost);
			return tcp ? new TcpAddress(a, remotePort) : new UdpAddress(a, remotePort);
		} catch (IOException ex) {
			throw new EccRuntimeException(ex, 308, "Unknown host: " + remoteHost + ".");
		}
	}

	private Target<Address> target(Address address) {
		Target<Address> t;
		if (snmpVersion == 3) {
			t = new UserTarget<Address>(address, new OctetString(user), remoteEngineId, securityLevel());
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
		try {
			s.send(pdu, t, null, l);
			requestId = pdu.getRequestID().getValue() + 1;
			if (!sync)
				return;
			handle(f.get(waitMillis() + 2000, TimeUnit.MILLISECONDS));
		} catch (IOException ex) {
			throw new EccRuntimeException(ex, 310, "Cannot send: " + ex.getMessage());
		} catch (TimeoutException ex) {
			throw new EccRuntimeException(305, "Timeout.");
		} catch (ExecutionException | InterruptedException ex) {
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

	private static String reportName(PDU r) {
		if (r.size() == 0)
			return "unknown report";
		OID oid = r.get(0).getOid();
		if (oid.startsWith(USM_STATS) && oid.size() > USM_STATS.size()) {
			int i = oid.get(USM_STATS.size());
			if (i > 0 && i < USM_STATS_NAMES.length)
				return USM_STATS_NAMES[i];
		}
		return oid.toDottedString();
	}

	private static String host(Address a) {
		return a instanceof IpAddress ? ((IpAddress)a).getInetAddress().getHostAddress() : "";
	}

	private static int port(Address a) {
		return a instanceof TransportIpAddress ? ((TransportIpAddress)a).getPort() : 0;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	// ---- traps and informs ----

	public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
		PDU pdu = e.getPDU();
		if (pdu == null || !active || (pdu.getType() != PDU.TRAP && pdu.getType() != PDU.V1TRAP && pdu.getType() != PDU.INFORM))
			return;
		e.setProcessed(true);
		int mp = e.getMessageProcessingModel();
		int version = mp == MPv3.ID ? 3 : mp + 1;
		String name = new String(e.getSecurityName(), StandardCharsets.UTF_8);
		String comm = version < 3 ? name : "";
		String usr = version == 3 ? name : "";
		int level = version == 3 ? e.getSecurityLevel() - 1 : 0;
		String src = host(e.getPeerAddress());
		int srcPort = port(e.getPeerAddress());
		String trapOid = "";
		long timeStamp = 0;
		List<SNMPCore> vars = new ArrayList<SNMPCore>();
		for (VariableBinding vb : pdu.getVariableBindings()) {
			if (vb.getOid().equals(SYS_UP_TIME))
				timeStamp = vb.getVariable().toLong();
			else if (vb.getOid().equals(SNMP_TRAP_OID))
				trapOid = vb.getVariable().toString();
			else
				vars.add(SNMPCore.fromVariableBinding(vb));
		}
		if (pdu instanceof PDUv1 && pdu.getType() == PDU.V1TRAP) {
			PDUv1 v1 = (PDUv1)pdu;
			timeStamp = v1.getTimestamp();
			trapOid = v1.getGenericTrap() == PDUv1.ENTERPRISE_SPECIFIC ? v1.getEnterprise() + ".0." + v1.getSpecificTrap()
					: "1.3.6.1.6.3.1.1.5." + (v1.getGenericTrap() + 1);
		}
		if (acceptData) {
			synchronized (objects) {
				objects.clear();
				objects.addAll(vars);
			}
		}
		int id = pdu.getType() == PDU.V1TRAP ? 0 : pdu.getRequestID().getValue();
		if (pdu.getType() != PDU.INFORM) {
			component.fireTrap(id, version, comm, usr, level, trapOid, timeStamp, src, srcPort);
			return;
		}
		int[] ei = { 0 }, es = { 0 };
		boolean[] respond = { true };
		component.fireInformRequest(id, version, comm, usr, level, src, srcPort, ei, es, "", respond);
		if (!respond[0])
			return;
		PDU answer = (PDU)pdu.clone();
		answer.setType(PDU.RESPONSE);
		answer.setErrorStatus(es[0]);
		answer.setErrorIndex(ei[0]);
		try {
			e.getMessageDispatcher().returnResponsePdu(mp, e.getSecurityModel(), e.getSecurityName(), e.getSecurityLevel(),
					answer, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
		} catch (Exception ex) {
			component.fireError(310, "Cannot answer the inform: " + ex.getMessage());
		}
	}

	/** Matches answers by their origin while CheckMessageOrigin is set. */
	private class Manager extends Snmp {
		Manager(MessageDispatcher d, TransportMapping<?> tm) {
			super(d, tm);
		}

		@Override
		protected <A extends Address> boolean isResponseMatchingTarget(CommandResponderEvent<A> e, PendingRequest<?> r) {
			Address a = currentTarget;
			if (checkMessageOrigin && a != null && !a.equals(e.getPeerAddress()))
				return false;
			return super.isResponseMatchingTarget(e, r);
		}
	}

	/** Traces the packets, and reports the ones that do not decode and the discovery requests. */
	private class Dispatcher extends MessageDispatcherImpl {
		@Override
		public <A extends Address> void processMessage(TransportMapping<? super A> tm, A from, ByteBuffer buf, TransportStateReference ref) {
			byte[] packet = new byte[buf.remaining()];
			buf.duplicate().get(packet);
			component.firePacketTrace(packet, 1, host(from), port(from));
			try {
				BERInputStream in = new BERInputStream(ByteBuffer.wrap(packet));
				BER.MutableByte type = new BER.MutableByte();
				BER.decodeHeader(in, type);
				if (BER.decodeInteger(in, type) == SnmpConstants.version3) {
					BER.decodeHeader(in, type);
					BER.decodeInteger(in, type);
					BER.decodeInteger(in, type);
					byte[] flags = BER.decodeString(in, type);
					BER.decodeInteger(in, type);
					UsmSecurityParameters p = new UsmSecurityParameters();
					p.decodeBER(in);
					if (p.getAuthoritativeEngineID().length == 0 && active) {
						boolean[] respond = { true };
						int level = flags.length == 0 ? 0 : (flags[0] & 1) + ((flags[0] & 2) >> 1);
						component.fireDiscoveryRequest(localEngineId, usm.getEngineBoots(), usm.getEngineTime(), p.getUserName().toString(), level, host(from), port(from), respond);
						if (!respond[0])
							return;
					}
				}
			} catch (IOException ex) {
				boolean[] report = { false };
				component.fireBadPacket(packet, host(from), port(from), 313, "Bad packet: " + ex.getMessage(), report);
				return;
			}
			super.processMessage(tm, from, buf, ref);
		}

		@Override
		protected <A extends Address> void sendMessage(TransportMapping<? super A> tm, A to, byte[] message,
				TransportStateReference ref, long timeoutMillis, int maxRetries) throws IOException {
			component.firePacketTrace(message, 2, host(to), port(to));
			super.sendMessage(tm, to, message, ref, timeoutMillis, maxRetries);
		}
	}
}
