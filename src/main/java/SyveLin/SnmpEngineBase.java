package SyveLin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.snmp4j.CertifiedTarget;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.TransportStateReference;
import org.snmp4j.UserTarget;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.event.CounterEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StateReference;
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
import org.snmp4j.security.TSM;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmSecurityParameters;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.transport.TLSTM;
import org.snmp4j.transport.TcpTransportMapping;
import org.snmp4j.transport.TransportStateEvent;
import org.snmp4j.transport.tls.SSLEngineConfigurator;
import org.snmp4j.transport.tls.TlsTmSecurityCallback;
import org.snmp4j.util.WorkerTask;

/**
 * What the SNMP engines share: the properties of the local end, the session on snmp4j (UDP, or
 * TCP with the setting "Transport", or TLS with SSLEnabled), the packet events (PacketTrace,
 * BadPacket, DiscoveryRequest, ReadyToSend), the connection events of TCP and TLS (Connected,
 * Disconnected, ConnectionStatus) and those of the TLS handshake (SSLServerAuthentication,
 * SSLClientAuthentication, SSLStatus), the USM with its hooks for users found on demand, and the
 * handling of received notifications.
 * <p>
 * TLS is snmp4j's TLS transport (RFC 6353): the local certificate is SSLCert, and v3 messages go
 * with the transport security model. That transport takes no client without a certificate.
 */
public abstract class SnmpEngineBase implements CommandResponder, java.io.Serializable {
	/** Set by the component while it applies its defaults. */
	public boolean initializing;

	protected static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");
	protected static final OID SNMP_TRAP_OID = new OID("1.3.6.1.6.3.1.1.4.1.0");
	protected static final OID SNMP_TRAP_ADDRESS = new OID("1.3.6.1.6.3.18.1.3.0");
	private static final OID SNMP_ENGINE_ID = new OID("1.3.6.1.6.3.10.2.1.1.0");
	// the context engine id "localEngineID" of RFC 5343
	private static final OctetString LOCAL_ENGINE_ID = OctetString.fromHexString("80:00:00:00:06");
	private static final OID USM_STATS = new OID("1.3.6.1.6.3.15.1.1");
	private static final String[] USM_STATS_NAMES = { "", "usmStatsUnsupportedSecLevels", "usmStatsNotInTimeWindows",
			"usmStatsUnknownUserNames", "usmStatsUnknownEngineIDs", "usmStatsWrongDigests", "usmStatsDecryptionErrors" };
	/** The names of the authentication protocols 1-3 and encryption algorithms 1-5. */
	protected static final String[] AUTH_NAMES = { "", "HMAC-MD5-96", "HMAC-SHA-96", "HMAC-192-SHA-256" };
	protected static final String[] PRIV_NAMES = { "", "DES", "AES", "3DES", "AES192", "AES256" };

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
		// a report on a message that cannot be authenticated (an unknown user) goes without authentication
		SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
	}

	protected final SnmpComponent component;
	protected final Object lock;

	protected boolean guiAvailable;
	protected boolean acceptData = true;
	protected transient boolean active;
	protected String localHost = "";
	protected int localPort;
	protected byte[] localEngineId = new byte[0];
	protected int requestId;
	protected final List<SNMPCore> objects = Collections.synchronizedList(new ArrayList<SNMPCore>());

	// settings of config()
	protected boolean shareLocalPort;
	protected boolean tcp;
	// the transport that reset returns to: the one set while the component applies its defaults
	private boolean tcpDefault;

	// TLS
	protected boolean ssl;
	protected boolean sslAuthenticateClients;
	protected CertificateRecord sslCert;
	protected CertificateRecord sslAcceptServerCert;
	protected volatile CertificateRecord sslServerCert;

	// the session
	protected transient Snmp snmp;
	protected transient USM usm;
	private int boundPort;
	// the packet being received, for the events raised while it is processed
	private transient ThreadLocal<Object[]> received = new ThreadLocal<Object[]>();
	private transient ThreadLocal<EccRuntimeException> handlerError = new ThreadLocal<EccRuntimeException>();

	protected SnmpEngineBase(SnmpComponent component, Object lock) {
		this.component = component;
		this.lock = lock;
	}

	/** The session is not serialized: a deserialized engine is inactive until Active is set again. */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		received = new ThreadLocal<Object[]>();
		handlerError = new ThreadLocal<EccRuntimeException>();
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

	/**
	 * An event handler failed; the component has fired Error already. The operation that raised
	 * the event on this thread ends with this error (see handlerFailed).
	 */
	public void reportError(EccRuntimeException ex) {
		handlerError.set(ex);
	}

	/** Throws the error of an event handler that failed during the operation on this thread. */
	protected void handlerFailed() {
		EccRuntimeException ex = handlerError.get();
		handlerError.remove();
		if (ex != null)
			throw ex;
	}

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

	public String getLocalHost() { return localHost; }
	public void setLocalHost(String v) { localHost = text(v); rebind(); }

	/** While the session is open on port 0, the port the system chose. */
	public int getLocalPort() {
		Snmp s = snmp;
		return localPort == 0 && s != null ? boundPort : localPort;
	}

	public void setLocalPort(int v) {
		localPort = checkPort(v);
		rebind();
	}

	public byte[] getLocalEngineId() { return localEngineId; }

	public void setLocalEngineId(byte[] v) {
		localEngineId = v == null ? new byte[0] : v;
		rebind();
	}

	/** The id of the next request; 0 lets the engine choose one. */
	public int getRequestId() { return requestId; }
	public void setRequestId(long v) { requestId = (int)v; }

	public List<SNMPCore> getObjects() { return objects; }

	/** The value of the object with this OID in Objects, as text. */
	public String value(String oid) {
		synchronized (objects) {
			for (SNMPCore o : objects)
				if (OidUtil.isEqual(o.getOid(), oid))
					return o.getValue() == null ? "" : new String(o.getValue(), StandardCharsets.UTF_8);
		}
		throw new EccRuntimeException(304, "No such object: " + oid + ".");
	}

	/** The events fire on the engine's own threads; nothing waits in a queue. */
	public void doEvents() {
		Thread.yield();
	}

	public void dispose() {
		synchronized (lock) {
			close();
			active = false;
		}
	}

	/**
	 * "Name=Value" sets a setting and returns ""; "Name" returns its value. The settings:
	 * ShareLocalPort, GuiAvailable and Transport (UDP or TCP; the TCP components set TCP with their
	 * defaults, and reset returns to it), and those of configure.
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
		} else if (name.equalsIgnoreCase("Transport")) {
			if (val == null)
				return tcp ? "TCP" : "UDP";
			if (!val.equalsIgnoreCase("TCP") && !val.equalsIgnoreCase("UDP"))
				throw new EccRuntimeException(303, "Invalid transport: " + val + ".");
			tcp = val.equalsIgnoreCase("TCP");
			if (initializing)
				tcpDefault = tcp;
			rebind();
		} else {
			String result = configure(name, val);
			if (result == null)
				throw new EccRuntimeException(303, "Unknown configuration setting: " + name + ".");
			return result;
		}
		return "";
	}

	/** A setting of the engine itself: its value when val is null, else "" after setting it; null when unknown. */
	protected String configure(String name, String val) {
		return null;
	}

	// ---- the session ----

	protected Snmp open() {
		synchronized (lock) {
			if (snmp != null)
				return snmp;
			TransportMapping<?> tm = null;
			try {
				InetAddress bind = InetAddress.getByName(localHost.length() == 0 ? "0.0.0.0" : localHost);
				if (ssl)
					tm = tls(new TlsAddress(bind, localPort));
				else if (tcp)
					tm = new DefaultTcpTransportMapping(new TcpAddress(bind, localPort));
				else
					tm = new DefaultUdpTransportMapping(new UdpAddress(bind, localPort), shareLocalPort);
				if (localEngineId.length == 0)
					localEngineId = MPv3.createLocalEngineID();
				Dispatcher d = new Dispatcher();
				d.addMessageProcessingModel(new MPv1());
				d.addMessageProcessingModel(new MPv2c());
				usm = new Usm(new OctetString(localEngineId));
				Mp mp = new Mp(usm);
				if (ssl)
					mp.getSecurityModels().addSecurityModel(new TSM(new OctetString(localEngineId), false));
				d.addMessageProcessingModel(mp);
				if (tm instanceof TcpTransportMapping)
					((TcpTransportMapping<?>)tm).addTransportStateListener(this::connection);
				Snmp s = createSnmp(d, tm);
				s.addCommandResponder(this);
				opened();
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

	protected Snmp createSnmp(MessageDispatcher d, TransportMapping<?> tm) {
		return new Snmp(d, tm);
	}

	/** Called when a new session is set up, before it listens: fills its USM. */
	protected void opened() {
		synchronized (users) {
			for (CachedUser u : users)
				putUser(u);
		}
	}

	protected void close() {
		synchronized (lock) {
			if (snmp == null)
				return;
			try {
				// the TCP server thread stops first: closing it from the transport's close may hang
				for (TransportMapping<?> t : snmp.getMessageDispatcher().getTransportMappings()) {
					WorkerTask w = t instanceof TcpTransportMapping ? ((TcpTransportMapping<?>)t).getListenWorkerTask() : null;
					if (w != null) {
						w.terminate();
						((TcpTransportMapping<?>)t).wakeupServerSelector();
						w.join();
					}
				}
				snmp.close();
			} catch (IOException | InterruptedException ignored) {
			}
			snmp = null;
			usm = null;
		}
	}

	/** A change of the local end takes effect at once while the session is open. */
	protected void rebind() {
		if (snmp != null) {
			close();
			if (active)
				open();
		}
	}

	// ---- TCP and TLS ----

	public boolean isSSLEnabled() { return ssl; }
	public void setSSLEnabled(boolean v) { ssl = v; rebind(); }

	/** Whether a connecting client must show a certificate, which SSLClientAuthentication decides on. */
	public boolean isSSLAuthenticateClients() { return sslAuthenticateClients; }
	public void setSSLAuthenticateClients(boolean v) { sslAuthenticateClients = v; rebind(); }

	/** The local certificate, with its private key. */
	public CertificateRecord getSSLCert() { return sslCert; }
	public void setSSLCert(CertificateRecord v) { sslCert = v; rebind(); }

	/** A server certificate to accept even where it is not trusted. */
	public CertificateRecord getSSLAcceptServerCert() { return sslAcceptServerCert; }
	public void setSSLAcceptServerCert(CertificateRecord v) { sslAcceptServerCert = v; }

	/** The certificate of the last server this engine connected to over TLS. */
	public CertificateRecord getSSLServerCert() { return sslServerCert; }

	private static final String[] CONNECTION_EVENTS = { "Unknown", "Connected", "Disconnected", "Timed out", "Closed" };

	// the connections that end since the certificate of the peer was refused, by "host:port"
	private final Map<String, String> refusals = new ConcurrentHashMap<String, String>();

	/** A TCP or TLS connection opens or ends: Connected or Disconnected, and ConnectionStatus. */
	private void connection(TransportStateEvent e) {
		Address a = e.getPeerAddress();
		int state = e.getNewState();
		String refusal = state == TransportStateEvent.STATE_CONNECTED ? null : refusals.remove(host(a) + ":" + port(a));
		String cause = refusal != null ? refusal : e.getCausingException() == null ? null : e.getCausingException().getMessage();
		int code = refusal != null ? 318 : cause == null ? 0 : 317;
		String what = state >= 0 && state < CONNECTION_EVENTS.length ? CONNECTION_EVENTS[state] : CONNECTION_EVENTS[0];
		component.fireConnectionStatus(what, code, host(a) + ":" + port(a) + (cause == null ? "" : ": " + cause));
		if (state == TransportStateEvent.STATE_CONNECTED) {
			component.fireConnected(host(a), port(a), 0, "OK");
		} else if (state != TransportStateEvent.STATE_UNKNOWN) {
			component.fireDisconnected(host(a), port(a), code, cause == null ? what : cause);
			disconnected(a, what + (cause == null ? "." : ": " + cause));
		}
	}

	/** A connection to the peer at this address ended. */
	protected void disconnected(Address peer, String reason) {
	}

	/** snmp4j's TLS transport with the local certificate and the events that decide on the peer's. */
	private TLSTM tls(TlsAddress bind) throws IOException {
		Tls t = new Tls();
		TLSTM tm = t.tm = new TLSTM(t, bind);
		tm.setSslEngineConfigurator(t);
		return tm;
	}

	private class Tls implements SSLEngineConfigurator, TlsTmSecurityCallback<X509Certificate> {
		TLSTM tm;

		public void configure(SSLEngine e) {
			if (!e.getUseClientMode()) {
				if (sslAuthenticateClients)
					e.setNeedClientAuth(true);
				else
					e.setWantClientAuth(true);
			}
		}

		public SSLContext getSSLContext(boolean client, TransportStateReference ref) throws GeneralSecurityException {
			KeyManagerFactory kmf = null;
			CertificateRecord c = sslCert;
			if (c != null && c.getKey() != null) {
				char[] pw = new char[0];
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try {
					ks.load(null, null);
				} catch (IOException ex) {
					throw new GeneralSecurityException(ex);
				}
				X509Certificate[] chain = c.getChain() != null && c.getChain().length > 0 ? c.getChain()
						: new X509Certificate[] { c.getX509Certificate() };
				ks.setKeyEntry("cert", c.getKey(), pw, chain);
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pw);
			}
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf == null ? null : kmf.getKeyManagers(), new TrustManager[] { new Trust(tm) }, null);
			return ctx;
		}

		/** The security name of a TLS peer: its certificate's subject. */
		public OctetString getSecurityName(X509Certificate[] chain) {
			return chain == null || chain.length == 0 ? null : new OctetString(chain[0].getSubjectX500Principal().getName());
		}

		// the events of Trust decide
		public boolean isClientCertificateAccepted(X509Certificate c) { return true; }
		public boolean isServerCertificateAccepted(X509Certificate[] chain) { return true; }
		public boolean isAcceptedIssuer(X509Certificate c) { return true; }
		public String getLocalCertificateAlias(Address a) { return null; }
	}

	/** Fires SSLServerAuthentication or SSLClientAuthentication on the peer's certificate, and SSLStatus. */
	private class Trust extends X509ExtendedTrustManager {
		final TLSTM tm;

		Trust(TLSTM tm) {
			this.tm = tm;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
			check(chain, authType, e, false, tm);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
			check(chain, authType, e, true, tm);
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, java.net.Socket s) throws CertificateException {
			check(chain, authType, null, false, tm);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, java.net.Socket s) throws CertificateException {
			check(chain, authType, null, true, tm);
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			check(chain, authType, null, false, tm);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			check(chain, authType, null, true, tm);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/**
	 * The event is told whether the system trusts the certificate (status "OK" or the reason), or
	 * for a server, whether it is SSLAcceptServerCert; its accept refuses or takes it. A client
	 * certificate that SSLAuthenticateClients does not ask for is taken. A refused certificate
	 * ends the connection.
	 */
	private void check(X509Certificate[] chain, String authType, SSLEngine e, boolean server, TLSTM tm) throws CertificateException {
		if (chain == null || chain.length == 0)
			throw new CertificateException("No certificate.");
		String peer = e == null || e.getPeerHost() == null ? "" : e.getPeerHost();
		try {
			peer = InetAddress.getByName(peer).getHostAddress();
		} catch (IOException ignored) {
		}
		int peerPort = e == null ? 0 : e.getPeerPort();
		X509Certificate c = chain[0];
		String subject = c.getSubjectX500Principal().getName(), issuer = c.getIssuerX500Principal().getName();
		String status = "OK";
		CertificateRecord known = sslAcceptServerCert;
		if (!server || known == null || !Arrays.equals(known.getEncoded(), c.getEncoded())) {
			try {
				TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				f.init((KeyStore)null);
				for (TrustManager m : f.getTrustManagers())
					if (m instanceof X509TrustManager) {
						if (server)
							((X509TrustManager)m).checkServerTrusted(chain, authType);
						else
							((X509TrustManager)m).checkClientTrusted(chain, authType);
					}
			} catch (GeneralSecurityException ex) {
				status = ex.getMessage() == null ? ex.toString() : ex.getMessage();
			}
		}
		boolean[] accept = { status.equals("OK") };
		if (server) {
			sslServerCert = new CertificateRecord(c, null, chain, "");
			component.fireSSLServerAuthentication(peer, peerPort, c.getEncoded(), subject, issuer, status, accept);
		} else if (sslAuthenticateClients) {
			component.fireSSLClientAuthentication(peer, peerPort, c.getEncoded(), subject, issuer, status, accept);
		} else {
			accept[0] = true;
		}
		component.fireSSLStatus(peer, peerPort, (server ? "Server" : "Client") + " certificate " + subject
				+ (accept[0] ? " accepted." : " refused."));
		if (!accept[0]) {
			String reason = "The certificate " + subject + " was refused.";
			String host = peer;
			for (TcpAddress a : tm.getSockets().keySet())
				if (host(a).equals(host) && port(a) == peerPort) {
					refusals.put(host + ":" + peerPort, reason);
					// off the transport's own thread, which is in the handshake; Disconnected follows
					CompletableFuture.runAsync(() -> {
						try {
							tm.close(a);
						} catch (IOException ignored) {
						}
					});
				}
			throw new CertificateException(reason);
		}
	}

	// ---- the user table of the agents and the trap manager ----

	/** A user of the table: the engine id is empty for a user of any engine. */
	protected static class CachedUser implements java.io.Serializable {
		final String name;
		final byte[] engineId;
		final int auth, enc;
		final String authPassword, encPassword;

		CachedUser(String name, byte[] engineId, int auth, String authPassword, int enc, String encPassword) {
			this.name = text(name);
			this.engineId = engineId == null ? new byte[0] : engineId;
			this.auth = auth;
			this.authPassword = text(authPassword);
			this.enc = enc;
			this.encPassword = text(encPassword);
		}
	}

	protected final List<CachedUser> users = Collections.synchronizedList(new ArrayList<CachedUser>());

	protected void addCachedUser(CachedUser u) {
		if (u.name.length() == 0)
			throw new EccRuntimeException(315, "No user name.");
		removeCachedUser(u.name, u.engineId);
		users.add(u);
		// not under the lock: close holds it while it waits for the TCP server thread, which may be here
		USM m = usm;
		if (m != null)
			putUser(m, u);
	}

	private void putUser(CachedUser u) {
		putUser(usm, u);
	}

	private static void putUser(USM m, CachedUser u) {
		UsmUser user = usmUser(u.name, u.auth, u.authPassword, u.enc, u.encPassword);
		if (u.engineId.length == 0)
			m.addUser(user.getSecurityName(), user);
		else
			m.addUser(user.getSecurityName(), new OctetString(u.engineId), user);
	}

	protected void removeCachedUser(String name, byte[] engineId) {
		byte[] id = engineId == null ? new byte[0] : engineId;
		users.removeIf(u -> u.name.equals(name) && Arrays.equals(u.engineId, id));
		USM m = usm;
		if (m != null && id.length == 0) {
			m.removeAllUsers(new OctetString(text(name)));
			// the users of this name for a given engine stay
			for (CachedUser u : cachedUsers())
				if (u.name.equals(text(name)) && u.engineId.length > 0)
					putUser(m, u);
		} else if (m != null)
			m.removeAllUsers(new OctetString(text(name)), new OctetString(id));
	}

	protected List<CachedUser> cachedUsers() {
		synchronized (users) {
			return new ArrayList<CachedUser>(users);
		}
	}

	/** Makes the keys of the users' passwords for their engines, and for the local engine. */
	public void hashPasswords() {
		open();
		hashUsers(localEngineId);
	}

	/** Back to the defaults of the local end; the session closes. */
	protected void resetLocal(int port) {
		close();
		active = false;
		acceptData = true;
		localHost = "";
		localPort = port;
		localEngineId = new byte[0];
		requestId = 0;
		shareLocalPort = ssl = sslAuthenticateClients = false;
		tcp = tcpDefault;
		sslCert = sslAcceptServerCert = sslServerCert = null;
		objects.clear();
		users.clear();
	}

	/** Empties the user table and the USM. */
	public void clearCache() {
		users.clear();
		synchronized (lock) {
			if (usm != null)
				usm.removeAllUsers();
		}
	}

	/**
	 * Makes the keys of the users' passwords for their engine (defaultEngine for the users of any
	 * engine); the HashPassword event may supply a key instead. The keys serve the messages that
	 * follow.
	 */
	protected void hashUsers(byte[] defaultEngine) {
		Snmp s = open();
		for (CachedUser u : cachedUsers()) {
			byte[] id = u.engineId.length > 0 ? u.engineId : defaultEngine;
			if (id == null || id.length == 0 || u.authPassword.length() == 0)
				continue;
			byte[][] k = keys(u.authPassword, u.auth, u.encPassword, u.enc, id);
			UsmUser user = usmUser(u.name, u.auth, u.authPassword, u.enc, u.encPassword);
			synchronized (lock) {
				if (s == snmp)
					usm.addLocalizedUser(id, user.getSecurityName(), user.getAuthenticationProtocol(), k[0],
							user.getPrivacyProtocol(), user.getPrivacyProtocol() == null ? null : k[1]);
			}
		}
	}

	/** The keys of the passwords for an engine; the HashPassword event may supply each instead. */
	protected byte[][] keys(String authPassword, int auth, String encPassword, int enc, byte[] engineId) {
		SecurityProtocols p = SecurityProtocols.getInstance();
		OctetString ap = new OctetString(text(authPassword)), ep = new OctetString(text(encPassword));
		byte[] authKey = ap.length() == 0 ? null : hash(ap.toString(), auth, () -> p.passwordToKey(authOid(auth), ap, engineId));
		byte[] privKey = ep.length() == 0 ? null
				: hash(ep.toString(), auth, () -> p.passwordToKey(privOid(enc), authOid(auth), ep, engineId));
		return new byte[][] { authKey, privKey };
	}

	private byte[] hash(String password, int auth, Supplier<byte[]> make) {
		String[] h = { null };
		component.fireHashPassword(password, auth, h);
		if (h[0] != null && h[0].length() > 0)
			return OctetString.fromHexString(h[0].replace(" ", "").replaceAll("(..)(?!$)", "$1:")).getValue();
		return make.get();
	}

	// ---- hooks of the subclasses ----

	/**
	 * A user that the USM does not know: the GetUserPassword event gives the authentication
	 * password ("" for none; null leaves the user unknown), GetUserSecurityLevel the level, and,
	 * for level 2, GetUserPassword the encryption password. The user joins the table.
	 */
	protected boolean findUser(OctetString engineId, OctetString name) {
		String user = name.toString();
		String[] auth = { null }, enc = { "" };
		int[] authAlg = { 1 }, encAlg = { 1 };
		askPassword(1, user, engineId.getValue(), auth, authAlg);
		if (auth[0] == null)
			return false;
		int[] level = { auth[0].length() == 0 ? 0 : 1 };
		component.fireGetUserSecurityLevel(user, engineId.getValue(), level);
		if (level[0] >= 2)
			askPassword(2, user, engineId.getValue(), enc, encAlg);
		addCachedUser(new CachedUser(user, engineId.getValue(), Math.max(1, authAlg[0]), level[0] >= 1 ? auth[0] : "",
				Math.max(1, encAlg[0]), level[0] >= 2 ? enc[0] : ""));
		return true;
	}

	/** Fires the component's GetUserPassword event (type 1 authentication, 2 encryption). */
	protected void askPassword(int type, String user, byte[] engineId, String[] password, int[] algorithm) {
	}

	/** A v3 message of another engine arrives; false drops it. */
	protected boolean checkEngine(UsmSecurityParameters p, int level, Address from) {
		return true;
	}

	/** The engine sends a report on a received v3 message. */
	protected void reportSent(int requestId, String user, int level, Address to, String what) {
	}

	// ---- helpers ----

	protected static int checkPort(int v) {
		if (v < 0 || v > 65535)
			throw new EccRuntimeException(301, "Invalid port: " + v + ".");
		return v;
	}

	protected static OID authOid(int protocol) {
		switch (protocol) {
		case 2: return AuthSHA.ID;
		case 3: return AuthHMAC192SHA256.ID;
		default: return AuthMD5.ID;
		}
	}

	protected static OID privOid(int algorithm) {
		switch (algorithm) {
		case 2: return PrivAES128.ID;
		case 3: return Priv3DES.ID;
		case 4: return PrivAES192.ID;
		case 5: return PrivAES256.ID;
		default: return PrivDES.ID;
		}
	}

	/** The USM user of a name and its passwords; an empty authentication password means none. */
	protected static UsmUser usmUser(String name, int authProtocol, String authPassword, int encAlgorithm, String encPassword) {
		OID auth = text(authPassword).length() == 0 ? null : authOid(authProtocol);
		OID priv = auth == null || text(encPassword).length() == 0 ? null : privOid(encAlgorithm);
		return new UsmUser(new OctetString(name), auth, auth == null ? null : new OctetString(authPassword),
				priv, priv == null ? null : new OctetString(encPassword));
	}

	/** A v3 target: over TLS the transport security model (the certificates authenticate, TLS encrypts), else the USM. */
	protected Target<Address> v3Target(Address a, String user, byte[] engineId, int level) {
		if (!ssl)
			return new UserTarget<Address>(a, new OctetString(user), engineId, level);
		Target<Address> t = new CertifiedTarget<Address>(a, new OctetString(user), null, null);
		t.setSecurityLevel(SecurityLevel.AUTH_PRIV);
		return t;
	}

	/** The snmp4j security level of a pair of passwords. */
	protected static int securityLevel(String authPassword, String encPassword) {
		if (text(authPassword).length() == 0)
			return SecurityLevel.NOAUTH_NOPRIV;
		return text(encPassword).length() == 0 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV;
	}

	/** The name of a report's counter, as usmStatsWrongDigests. */
	protected static String reportName(PDU r) {
		if (r.size() == 0)
			return "unknown report";
		OID oid = r.get(0).getOid();
		int i = usmStat(oid);
		return i > 0 ? USM_STATS_NAMES[i] : oid.toDottedString();
	}

	/** The number (1-6) of a USM statistics counter's OID; 0 for another OID. */
	private static int usmStat(OID oid) {
		int i = oid.startsWith(USM_STATS) && oid.size() > USM_STATS.size() ? oid.get(USM_STATS.size()) : 0;
		return i > 0 && i < USM_STATS_NAMES.length ? i : 0;
	}

	protected static String host(Address a) {
		return a instanceof IpAddress ? ((IpAddress)a).getInetAddress().getHostAddress() : "";
	}

	protected static int port(Address a) {
		return a instanceof TransportIpAddress ? ((TransportIpAddress)a).getPort() : 0;
	}

	protected static String text(String s) {
		return s == null ? "" : s;
	}

	/** "host" or "host:port" as an address of the transport; the port defaults to defaultPort. */
	protected Address address(String host, int defaultPort) {
		String h = text(host).trim();
		int port = defaultPort;
		int colon = h.lastIndexOf(':');
		if (colon > 0 && h.indexOf(':') == colon) {
			port = Integer.parseInt(h.substring(colon + 1));
			h = h.substring(0, colon);
		}
		if (h.length() == 0)
			throw new EccRuntimeException(308, "No remote host.");
		try {
			InetAddress a = InetAddress.getByName(h);
			return ssl ? new TlsAddress(a, port) : tcp ? new TcpAddress(a, port) : new UdpAddress(a, port);
		} catch (IOException ex) {
			throw new EccRuntimeException(ex, 308, "Unknown host: " + h + ".");
		}
	}

	/** The community of a received v1 or v2c message; "" for v3. */
	protected static String community(CommandResponderEvent<?> e) {
		return version(e) < 3 ? new String(e.getSecurityName(), StandardCharsets.UTF_8) : "";
	}

	/** The user of a received v3 message; "" for v1 and v2c. */
	protected static String user(CommandResponderEvent<?> e) {
		return version(e) == 3 ? new String(e.getSecurityName(), StandardCharsets.UTF_8) : "";
	}

	/** The security level of a received message as the events give it: 0 none, 1 authentication, 2 and privacy. */
	protected static int level(CommandResponderEvent<?> e) {
		return version(e) == 3 ? e.getSecurityLevel() - 1 : 0;
	}

	/** The SNMP version (1, 2 or 3) of a received message. */
	protected static int version(CommandResponderEvent<?> e) {
		int mp = e.getMessageProcessingModel();
		return mp == MPv3.ID ? 3 : mp + 1;
	}

	/**
	 * The variables of a received trap or inform, without sysUpTime.0, snmpTrapOID.0 and
	 * snmpTrapAddress.0; trap[0] gets the trap OID, trap[1] the time stamp and trap[2] the agent
	 * address (a v1 trap's, else snmpTrapAddress.0's, else the sender's).
	 */
	protected static List<SNMPCore> notification(PDU pdu, Address from, Object[] trap) {
		String trapOid = "", agent = host(from);
		long timeStamp = 0;
		List<SNMPCore> vars = new ArrayList<SNMPCore>();
		for (VariableBinding vb : pdu.getVariableBindings()) {
			if (vb.getOid().equals(SYS_UP_TIME))
				timeStamp = vb.getVariable().toLong();
			else if (vb.getOid().equals(SNMP_TRAP_OID))
				trapOid = vb.getVariable().toString();
			else if (vb.getOid().equals(SNMP_TRAP_ADDRESS))
				agent = vb.getVariable().toString();
			else
				vars.add(SNMPCore.fromVariableBinding(vb));
		}
		if (pdu instanceof PDUv1 && pdu.getType() == PDU.V1TRAP) {
			PDUv1 v1 = (PDUv1)pdu;
			timeStamp = v1.getTimestamp();
			trapOid = v1.getGenericTrap() == PDUv1.ENTERPRISE_SPECIFIC ? v1.getEnterprise() + ".0." + v1.getSpecificTrap()
					: "1.3.6.1.6.3.1.1.5." + (v1.getGenericTrap() + 1);
			agent = v1.getAgentAddress().toString();
		}
		trap[0] = trapOid;
		trap[1] = timeStamp;
		trap[2] = agent;
		return vars;
	}

	/**
	 * While Active and AcceptData: a trap puts its variables into Objects and fires Trap (with the
	 * agent address where withAgent is set); an inform fires InformRequest and is answered unless
	 * refused.
	 */
	protected <A extends Address> void notification(CommandResponderEvent<A> e, boolean withAgent) {
		PDU pdu = e.getPDU();
		if (pdu == null || !active || !acceptData || discovery(e)
				|| (pdu.getType() != PDU.TRAP && pdu.getType() != PDU.V1TRAP && pdu.getType() != PDU.INFORM))
			return;
		e.setProcessed(true);
		int version = version(e), level = level(e);
		String comm = community(e), usr = user(e);
		String src = host(e.getPeerAddress());
		int srcPort = port(e.getPeerAddress());
		Object[] trap = new Object[3];
		List<SNMPCore> vars = notification(pdu, e.getPeerAddress(), trap);
		synchronized (objects) {
			objects.clear();
			objects.addAll(vars);
		}
		int id = pdu.getType() == PDU.V1TRAP ? 0 : pdu.getRequestID().getValue();
		if (pdu.getType() != PDU.INFORM) {
			if (withAgent)
				component.fireTrap(id, version, comm, usr, level, (String)trap[0], (Long)trap[1], (String)trap[2], src, srcPort);
			else
				component.fireTrap(id, version, comm, usr, level, (String)trap[0], (Long)trap[1], src, srcPort);
			return;
		}
		int[] ei = { 0 }, es = { 0 };
		boolean[] respond = { true };
		component.fireInformRequest(id, version, comm, usr, level, src, srcPort, ei, es, "", respond);
		if (!respond[0])
			return;
		PDU answer = (PDU)pdu.clone();
		answer.setErrorStatus(es[0]);
		answer.setErrorIndex(ei[0]);
		try {
			respond(e, answer);
		} catch (EccRuntimeException ex) {
			component.fireError(ex.getCode(), ex.getMessage());
		}
	}

	/**
	 * A v3 Get of snmpEngineID.0 for the context engine id "localEngineID" (or none), as a manager over TLS sends first
	 * (RFC 5343): DiscoveryRequest fires, and the answer is the local engine id unless refused.
	 */
	protected boolean discovery(CommandResponderEvent<?> e) {
		PDU pdu = e.getPDU();
		if (!(pdu instanceof ScopedPDU) || pdu.getType() != PDU.GET || pdu.size() != 1
				|| !pdu.get(0).getOid().equals(SNMP_ENGINE_ID) || !LOCAL_ENGINE_ID.startsWith(((ScopedPDU)pdu).getContextEngineID()))
			return false;
		e.setProcessed(true);
		boolean[] respond = { true };
		component.fireDiscoveryRequest(localEngineId, usm.getEngineBoots(), usm.getEngineTime(), user(e), level(e),
				host(e.getPeerAddress()), port(e.getPeerAddress()), respond);
		PDU answer = (PDU)pdu.clone();
		answer.get(0).setVariable(new OctetString(localEngineId));
		try {
			if (respond[0])
				respond(e, answer);
		} catch (EccRuntimeException ex) {
			component.fireError(ex.getCode(), ex.getMessage());
		}
		return true;
	}

	/** Sends the answer to a received request or inform, over the state it came with. */
	protected void respond(CommandResponderEvent<?> e, PDU answer) {
		answer.setType(PDU.RESPONSE);
		respond(e.getMessageDispatcher(), e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
				e.getSecurityLevel(), answer, e.getMaxSizeResponsePDU(), e.getStateReference());
	}

	protected static void respond(MessageDispatcher d, int mp, int model, byte[] name, int level, PDU answer, int maxSize,
			StateReference<?> state) {
		try {
			d.returnResponsePdu(mp, model, name, level, answer, maxSize, state, new StatusInformation());
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 310, "Cannot send the response: " + ex.getMessage());
		}
	}

	/** Reports a packet that did not pass, and drops it. */
	private void bad(int code, String description) {
		Object[] r = received.get();
		if (r == null)
			return;
		boolean[] report = { false };
		component.fireBadPacket((byte[])r[0], host((Address)r[1]), port((Address)r[1]), code, description, report);
	}

	/** Finds users on demand and reports the messages that the USM refuses. */
	private class Usm extends USM {
		Usm(OctetString engineId) {
			super(SecurityProtocols.getInstance(), engineId, 0);
		}

		@Override
		public UsmUserEntry getUser(OctetString engineId, OctetString name, UsmUser.LocalizationGrant grant) {
			UsmUserEntry entry = super.getUser(engineId, name, grant);
			if (entry != null || name == null || name.length() == 0)
				return entry;
			return findUser(engineId, name) ? super.getUser(engineId, name, grant) : null;
		}

		@Override
		protected void fireIncrementCounter(CounterEvent event) {
			super.fireIncrementCounter(event);
			int i = usmStat(event.getOid());
			if (i == 1 || i == 3 || i == 5 || i == 6)
				bad(400 + i, "Bad packet: " + USM_STATS_NAMES[i] + ".");
		}
	}

	/** Tells of the reports the engine sends. */
	private class Mp extends MPv3 {
		Mp(USM usm) {
			super(usm);
		}

		@Override
		public int sendReport(MessageDispatcher d, ScopedPDU pdu, int level, int model, OctetString name, int maxSize,
				StateReference<?> state, VariableBinding payload) {
			PDU r = new PDU();
			r.add(payload);
			reportSent(pdu == null ? 0 : pdu.getRequestID().getValue(), name == null ? "" : name.toString(), level - 1,
					state == null ? null : state.getAddress(), reportName(r));
			return super.sendReport(d, pdu, level, model, name, maxSize, state, payload);
		}
	}

	/** Traces the packets, reports the ones that do not decode, and the discovery requests. */
	private class Dispatcher extends MessageDispatcherImpl {
		@Override
		public <A extends Address> void processMessage(TransportMapping<? super A> tm, A from, ByteBuffer buf, TransportStateReference ref) {
			byte[] packet = new byte[buf.remaining()];
			buf.duplicate().get(packet);
			component.firePacketTrace(packet, 1, host(from), port(from));
			received.set(new Object[] { packet, from });
			try {
				if (pass(packet, from))
					super.processMessage(tm, from, buf, ref);
			} finally {
				received.remove();
				handlerError.remove();
			}
		}

		/** False for a packet that does not decode, or that the events refuse. */
		private boolean pass(byte[] packet, Address from) {
			try {
				BERInputStream in = new BERInputStream(ByteBuffer.wrap(packet));
				BER.MutableByte type = new BER.MutableByte();
				BER.decodeHeader(in, type);
				if (BER.decodeInteger(in, type) == SnmpConstants.version3) {
					BER.decodeHeader(in, type);
					BER.decodeInteger(in, type);
					BER.decodeInteger(in, type);
					byte[] flags = BER.decodeString(in, type);
					if (BER.decodeInteger(in, type) != USM.SECURITY_MODEL_USM)
						return true; // the transport security model of TLS
					UsmSecurityParameters p = new UsmSecurityParameters();
					p.decodeBER(in);
					int level = flags.length == 0 ? 0 : (flags[0] & 1) + ((flags[0] & 2) >> 1);
					if (p.getAuthoritativeEngineID().length == 0) {
						boolean[] respond = { true };
						component.fireDiscoveryRequest(localEngineId, usm.getEngineBoots(), usm.getEngineTime(),
								p.getUserName().toString(), level, host(from), port(from), respond);
						return respond[0];
					}
					if (!new OctetString(localEngineId).equals(new OctetString(p.getAuthoritativeEngineID())))
						return checkEngine(p, level, from);
				}
				return true;
			} catch (IOException ex) {
				bad(313, "Bad packet: " + ex.getMessage());
				return false;
			}
		}

		@Override
		protected <A extends Address> void sendMessage(TransportMapping<? super A> tm, A to, byte[] message,
				TransportStateReference ref, long timeoutMillis, int maxRetries) throws IOException {
			component.firePacketTrace(message, 2, host(to), port(to));
			super.sendMessage(tm, to, message, ref, timeoutMillis, maxRetries);
		}
	}
}
