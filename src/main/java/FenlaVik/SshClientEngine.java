/*
 * Builds and runs the sshd SshClient that the SSH client engines share. sshLogon checks the
 * settings, builds the authentication list and the algorithm lists, connects through an optional
 * loopback relay to the firewall, then authenticates and fires the status events. The session
 * field is shared with sshd's threads: onClosed, isConnected and checkConnected read it, and
 * sshLogoff and closeAll clear it. The flags loggingOff and hostKeyRejected carry what sshd's
 * threads learn back to the caller's thread. The packet helpers at the end turn message bytes into
 * hex text and back, and send raw messages and global requests on the open session.
 */
package FenlaVik;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Function;

import org.apache.sshd.client.ClientBuilder;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.AbstractUserAuth;
import org.apache.sshd.client.auth.AbstractUserAuthFactory;
import org.apache.sshd.client.auth.UserAuth;
import org.apache.sshd.client.auth.UserAuthFactory;
import org.apache.sshd.client.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.client.auth.keyboard.UserInteraction;
import org.apache.sshd.client.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.client.auth.pubkey.UserAuthPublicKeyFactory;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * The client side that the SSH client engines share, on sshd-core's SshClient: the connection
 * properties, the algorithm lists mapped onto sshd's factories (names sshd lacks are skipped), the
 * host key check through the SSHServerAuthentication event, every logon mode, the Firewall through
 * a loopback relay, Timeout, config and the packet field helpers. Events are fired from sshd's
 * threads. E is the exception type that the engine's component catches.
 */
public abstract class SshClientEngine<E extends CoreException> {

  /**
   * Codes passed to error and to the Error and Disconnected events; subclasses may reuse them.
   */
  public static final int ERR_NOT_CONNECTED = 1101;
  public static final int ERR_CONNECTED = 1102;
  public static final int ERR_CONNECT = 1103;
  public static final int ERR_AUTH = 1104;
  public static final int ERR_HOST_KEY = 1105;
  public static final int ERR_ALGORITHMS = 1106;
  public static final int ERR_GSSAPI = 1107;
  public static final int ERR_CHANNEL = 1108;
  public static final int ERR_PACKET = 1110;
  public static final int ERR_IO = 1111;

  /** Set by the component while it applies its defaults. */
  public boolean initializing = false;

  protected final SshClientEvents events;
  protected final Object lock;
  /**
   * Read and written by config and cleared by reset.
   */
  protected final PridaRix.EngineSettings settings = new PridaRix.EngineSettings();
  protected boolean guiAvailable = false;

  private FirewallSettings firewall = null;
  private String localHost = "";
  private int localPort = 0;
  private CertificateData acceptServerHostKey = null;
  private CertificateData sshCert = null;
  /**
   * The default of 2 makes authFactories offer the password method alone.
   */
  private int authMode = 2;
  private String compressionAlgorithms = "";
  private String encryptionAlgorithms = "";
  private String keyExchangeAlgorithms = "";
  private String macAlgorithms = "";
  private String publicKeyAlgorithms = "";
  private String sshHost = "";
  private String sshPassword = "";
  private int sshPort = 22;
  private String sshUser = "";
  /**
   * In seconds; waitMillis turns it into the wait used for connecting, authentication, closing and
   * requests.
   */
  private int timeout = 60;

  protected SshClient client = null;
  /**
   * Volatile because sshd's threads clear it through onClosed while the caller's thread reads it.
   */
  protected volatile ClientSession session = null;
  private ServerSocket relay = null;
  /**
   * Set by verifyHostKey during the key exchange and read by sshLogon once authentication has
   * failed.
   */
  private volatile boolean hostKeyRejected = false;
  /**
   * Tells onClosed whether the session ended because of sshLogoff or dispose, or was dropped.
   */
  private volatile boolean loggingOff = false;
  private CoreException lastError = null;

  protected SshClientEngine(SshClientEvents events, Object lock) {
    this.events = events;
    this.lock = lock;
  }

  /** The engine's own exception type. */
  protected abstract E error(Throwable cause, int code, String message);

  protected E error(int code, String message) {
    return error(null, code, message);
  }

  /* properties */

  public void setGuiAvailable(boolean guiAvailable) {
    this.guiAvailable = guiAvailable;
  }

  public FirewallSettings getFirewall() { return firewall; }
  public void setFirewall(FirewallSettings v) throws E { firewall = v; }

  public String getLocalHost() { return localHost; }
  /**
   * A null value is stored as an empty string, as in the other text setters, so later length
   * checks never meet null.
   */
  public void setLocalHost(String v) throws E { localHost = v == null ? "" : v; }

  public int getLocalPort() { return localPort; }
  public void setLocalPort(int v) throws E { localPort = v; }

  public CertificateData getSSHAcceptServerHostKey() { return acceptServerHostKey; }
  public void setSSHAcceptServerHostKey(CertificateData v) throws E { acceptServerHostKey = v; }

  public int getSSHAuthMode() { return authMode; }
  public void setSSHAuthMode(int v) throws E { authMode = v; }

  public CertificateData getSSHCert() { return sshCert; }
  public void setSSHCert(CertificateData v) throws E { sshCert = v; }

  public String getSSHCompressionAlgorithms() { return compressionAlgorithms; }
  public void setSSHCompressionAlgorithms(String v) throws E { compressionAlgorithms = v; }

  public String getSSHEncryptionAlgorithms() { return encryptionAlgorithms; }
  public void setSSHEncryptionAlgorithms(String v) throws E { encryptionAlgorithms = v; }

  public String getSSHKeyExchangeAlgorithms() { return keyExchangeAlgorithms; }
  public void setSSHKeyExchangeAlgorithms(String v) throws E { keyExchangeAlgorithms = v; }

  public String getSSHMacAlgorithms() { return macAlgorithms; }
  public void setSSHMacAlgorithms(String v) throws E { macAlgorithms = v; }

  public String getSSHPublicKeyAlgorithms() { return publicKeyAlgorithms; }
  public void setSSHPublicKeyAlgorithms(String v) throws E { publicKeyAlgorithms = v; }

  public String getSSHHost() { return sshHost; }
  public void setSSHHost(String v) throws E { sshHost = v == null ? "" : v; }

  public String getSSHPassword() { return sshPassword; }
  public void setSSHPassword(String v) throws E { sshPassword = v == null ? "" : v; }

  public int getSSHPort() { return sshPort; }
  public void setSSHPort(int v) throws E { sshPort = v; }

  public String getSSHUser() { return sshUser; }
  public void setSSHUser(String v) throws E { sshUser = v == null ? "" : v; }

  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws E { timeout = v; }

  /** Timeout in milliseconds; 0 waits (almost) forever. */
  protected long waitMillis() {
    // A timeout of 60 gives 60,000 ms; 0 or a negative value gives 86,400,000 ms, one day.
    return timeout > 0 ? timeout * 1000L : 24L * 3600 * 1000;
  }

  public boolean isConnected() {
    ClientSession s = session;
    // Reads the field once so that a concurrent onClosed cannot clear it between the checks; an
    // open but unauthenticated session does not count.
    return s != null && s.isOpen() && s.isAuthenticated();
  }

  public void setConnected(boolean connected) throws E {
    // Setting true while connected, or false with no session, does nothing.
    if (connected && !isConnected())
      sshLogon(sshHost, sshPort);
    else if (!connected && session != null)
      sshLogoff();
  }

  /** "name=value" sets a setting, "name" reads it. */
  public String config(String s) throws E {
    return settings.config(s);
  }

  public void doEvents() throws E {
    // Events arrive on sshd's threads; there is no queue to pump.
    Thread.yield();
  }

  public void reportError(E e) {
    lastError = e;
  }

  public void reset() throws E {
    // Logs off only when a session exists; the settings are cleared in both cases.
    if (session != null)
      sshLogoff();
    settings.clear();
  }

  public void dispose() throws E {
    // Because closeAll clears the session before closing it, onClosed ignores that session and no
    // Disconnected event fires here.
    loggingOff = true;
    closeAll();
  }

  /* algorithms */

  /** The names of a list that sshd knows and supports, in the list's order. */
  private <T> List<T> pick(String list, Function<String, T> lookup, String what) throws E {
    // For example "aes128-ctr, ,xyz,aes128-ctr" gives one entry: blanks are skipped, an unknown
    // name is dropped, and the repeat is not added twice.
    List<T> out = new ArrayList<T>();
    for (String n : list.split(",")) {
      T f = n.trim().length() == 0 ? null : lookup.apply(n.trim());
      if (f != null && !out.contains(f))
        out.add(f);
    }
    // A set list with no usable name fails here rather than letting sshd fall back to its
    // defaults.
    if (out.isEmpty())
      throw error(ERR_ALGORITHMS, "None of the " + what + " algorithms is supported: " + list);
    return out;
  }

  private static <T extends Enum<T>> T supported(T t, boolean ok) {
    return ok ? t : null;
  }

  /** Each list that is set replaces sshd's defaults; an empty one keeps them. */
  private void setAlgorithms(SshClient c) throws E {
    if (encryptionAlgorithms.length() > 0)
      c.setCipherFactories(new ArrayList<NamedFactory<org.apache.sshd.common.cipher.Cipher>>(pick(encryptionAlgorithms, n -> {
        BuiltinCiphers b = BuiltinCiphers.fromFactoryName(n);
        // The none cipher is excluded even when the list names it.
        return b != null && b.isSupported() && b != BuiltinCiphers.none ? b : null;
      }, "encryption")));
    if (macAlgorithms.length() > 0)
      c.setMacFactories(new ArrayList<NamedFactory<org.apache.sshd.common.mac.Mac>>(pick(macAlgorithms, n -> {
        BuiltinMacs b = BuiltinMacs.fromFactoryName(n);
        return b != null ? supported(b, b.isSupported()) : null;
      }, "MAC")));
    if (compressionAlgorithms.length() > 0)
      c.setCompressionFactories(new ArrayList<NamedFactory<org.apache.sshd.common.compression.Compression>>(pick(compressionAlgorithms, n -> {
        BuiltinCompressions b = BuiltinCompressions.fromFactoryName(n);
        return b != null ? supported(b, b.isSupported()) : null;
      }, "compression")));
    if (keyExchangeAlgorithms.length() > 0)
      c.setKeyExchangeFactories(new ArrayList<>(pick(keyExchangeAlgorithms, n -> {
        BuiltinDHFactories b = BuiltinDHFactories.fromFactoryName(n);
        // DH2KEX turns the Diffie-Hellman factory into the client's key-exchange factory.
        return b != null && b.isSupported() ? ClientBuilder.DH2KEX.apply(b) : null;
      }, "key exchange")));
    if (publicKeyAlgorithms.length() > 0) {
      // An RSA key is also offered with the SHA-2 signatures that current servers ask for.
      String names = publicKeyAlgorithms.replace("ssh-rsa", "rsa-sha2-512,rsa-sha2-256,ssh-rsa");
      c.setSignatureFactories(new ArrayList<NamedFactory<org.apache.sshd.common.signature.Signature>>(pick(names, n -> {
        BuiltinSignatures b = BuiltinSignatures.fromFactoryName(n);
        return b != null ? supported(b, b.isSupported()) : null;
      }, "public key")));
    }
  }

  /* logon */

  protected List<UserAuthFactory> authFactories() throws E {
    List<UserAuthFactory> l = new ArrayList<UserAuthFactory>();
    // Runs before any connection is made, so an invalid mode, mode 3 without a private key, or
    // mode 5 fails without touching the network.
    switch (authMode) {
      case 0:
        // Only the initial "none" request; the password method has nothing to offer.
        l.add(UserAuthPasswordFactory.INSTANCE);
        break;
      case 1:
        // Mode 1 offers public key only when a certificate is set, then password and
        // keyboard-interactive; sshLogon adds the key identity only if that certificate has a
        // private key.
        if (sshCert != null) l.add(UserAuthPublicKeyFactory.INSTANCE);
        l.add(UserAuthPasswordFactory.INSTANCE);
        l.add(UserAuthKeyboardInteractiveFactory.INSTANCE);
        break;
      case 2:
        l.add(UserAuthPasswordFactory.INSTANCE);
        break;
      case 3:
        if (sshCert == null || !sshCert.getPrivateKeyAvailable())
          throw error(ERR_AUTH, "Public key authentication needs an SSHCert with a private key.");
        l.add(UserAuthPublicKeyFactory.INSTANCE);
        break;
      case 4:
        l.add(UserAuthKeyboardInteractiveFactory.INSTANCE);
        break;
      case 5:
        throw error(ERR_GSSAPI, "GSSAPI-with-MIC authentication is not available: no Kerberos peer is configured.");
      case 6:
        // Each method name gets a CustomAuthFactory, so every step of these methods goes through
        // customAuth.
        for (String m : new String[] {"publickey", "password", "keyboard-interactive", "hostbased"})
          l.add(new CustomAuthFactory(m));
        break;
      default:
        throw error(ERR_AUTH, "Invalid SSHAuthMode: " + authMode);
    }
    return l;
  }

  /** Client settings of the subclass (channel factories). */
  protected void customize(SshClient c) {
  }

  /** Called after logon; the reverse tunnel redoes its forwardings here. */
  protected void afterLogon() throws E {
  }

  /** The session ended without sshLogoff. */
  protected void sessionDropped() {
  }

  public void sshLogon(String host, int port) throws E {
    synchronized (lock) {
      // Checked under the lock, so two logons cannot both get past it.
      if (isConnected())
        throw error(ERR_CONNECTED, "Already connected.");
      // Any half-open session, client or relay from an earlier attempt is closed first.
      closeAll();
      if (host != null && host.length() > 0) sshHost = host;
      if (port > 0) sshPort = port;
      if (sshHost.length() == 0)
        throw error(ERR_CONNECT, "No SSHHost is set.");
      loggingOff = false;
      hostKeyRejected = false;
      List<UserAuthFactory> auth = authFactories();
      SshClient c = SshClient.setUpDefaultClient();
      setAlgorithms(c);
      c.setUserAuthFactories(auth);
      // Only the key decides; the session and the server address are ignored.
      c.setServerKeyVerifier((s, addr, key) -> verifyHostKey(key));
      c.setUserInteraction(new Interaction());
      customize(c);
      // Added before connecting: the first key exchange may end before connect returns.
      c.addSessionListener(new SessionListener() {
        public void sessionEvent(Session x, SessionListener.Event e) {
          // Only the first key exchange comes before authentication, so later re-exchanges do not
          // repeat this status.
          if (e == SessionListener.Event.KeyEstablished && !x.isAuthenticated())
            events.fireConnectionStatus("SSH handshake complete", 0, "");
        }
        public void sessionClosed(Session x) {
          onClosed(x);
        }
      });
      // Assigned before start so that closeAll can stop the client if connecting fails.
      client = c;
      c.start();
      ClientSession s = null;
      try {
        String h = sshHost;
        int p = sshPort;
        // Firewall type 0 connects directly; any other type connects sshd to the relay's loopback
        // port, and the relay reaches the server.
        if (firewall != null && firewall.getFirewallType() != 0) {
          p = startRelay(h, p);
          h = InetAddress.getLoopbackAddress().getHostAddress();
          events.fireConnectionStatus("Firewall relay started", 0, "");
        }
        SocketAddress local = localHost.length() > 0 || localPort > 0
            ? new InetSocketAddress(localHost.length() > 0 ? localHost : "0.0.0.0", localPort) : null;
        s = c.connect(sshUser, h, p, null, local).verify(waitMillis()).getSession();
      } catch (IOException | RuntimeException e) {
        closeAll();
        throw error(e, ERR_CONNECT, "Cannot connect to " + sshHost + ":" + sshPort + ": " + e.getMessage());
      }
      session = s;
      try {
        // Modes 1 and 2 add the password; modes 1 and 3 add the key pair when the certificate has
        // a private key.
        if (authMode == 1 || authMode == 2) s.addPasswordIdentity(sshPassword);
        if ((authMode == 1 || authMode == 3) && sshCert != null && sshCert.getPrivateKeyAvailable())
          s.addPublicKeyIdentity(sshCert.getKeyPair());
        events.fireSSHStatus("Authenticating as " + sshUser + ".");
        s.auth().verify(waitMillis());
      } catch (IOException e) {
        // Cleared first so that the close in closeAll is not taken for the current session.
        session = null;
        closeAll();
        // A rejected host key ends the session during authentication, so this flag is what tells
        // ERR_HOST_KEY apart from ERR_AUTH.
        if (hostKeyRejected)
          throw error(e, ERR_HOST_KEY, "The server host key was rejected.");
        throw error(e, ERR_AUTH, "SSH logon failed: " + e.getMessage());
      }
      events.fireConnectionStatus("User authentication complete", 0, "");
      // Runs before Connected fires, so subclass setup such as redone forwardings is in place by
      // the time the application hears of the connection.
      afterLogon();
      events.fireConnected(0, "");
    }
  }

  public void sshLogoff() throws E {
    // Set before closing, so onClosed reports code 0 and does not call sessionDropped.
    loggingOff = true;
    ClientSession s = session;
    if (s != null)
      s.close(false).awaitUninterruptibly(waitMillis());
    closeAll();
  }

  public void exchangeKeys() throws E {
    try {
      checkConnected().reExchangeKeys().verify(waitMillis());
    } catch (IOException e) {
      throw error(e, ERR_IO, "Key exchange failed: " + e.getMessage());
    }
  }

  protected ClientSession checkConnected() throws E {
    ClientSession s = session;
    if (s == null || !s.isOpen())
      throw error(ERR_NOT_CONNECTED, "Not connected.");
    return s;
  }

  private void onClosed(Session s) {
    // Ignores sessions that are no longer current, such as one that closeAll has already detached.
    if (s != session)
      return;
    session = null;
    boolean dropped = !loggingOff;
    // A drop is reported with ERR_CONNECT and "Connection lost."; a requested logoff with 0 and an
    // empty text.
    events.fireDisconnected(dropped ? ERR_CONNECT : 0, dropped ? "Connection lost." : "");
    if (dropped)
      sessionDropped();
  }

  private void closeAll() {
    ClientSession s = session;
    // Cleared before closing so onClosed skips this session and fires nothing.
    session = null;
    try {
      if (s != null) s.close(true);
      if (client != null) client.stop();
      if (relay != null) relay.close();
    } catch (IOException e) {
      // Closing what is already broken.
    }
    client = null;
    relay = null;
  }

  private boolean verifyHostKey(PublicKey key) {
    ByteArrayBuffer b = new ByteArrayBuffer();
    b.putRawPublicKey(key);
    // The preset answer is true only when AcceptServerHostKey is set and holds the same key; the
    // event can change it either way.
    PublicKey accepted = acceptServerHostKey != null ? acceptServerHostKey.getPublicKeyObject() : null;
    boolean[] accept = {accepted != null && KeyUtils.compareKeys(accepted, key)};
    // The MD5 fingerprint starts with the digest name and a colon, which the substring below
    // removes.
    String fp = KeyUtils.getFingerPrint(BuiltinDigests.md5, key);
    // The event receives the key in SSH wire encoding, the fingerprint, the key type and three
    // empty strings.
    events.fireSSHServerAuthentication(b.getCompactData(), fp.substring(fp.indexOf(':') + 1),
        KeyUtils.getKeyType(key), "", "", "", accept);
    hostKeyRejected = !accept[0];
    return accept[0];
  }

  /** Keyboard-interactive prompts go to the SSHKeyboardInteractive event, one per prompt. */
  private class Interaction implements UserInteraction {
    public String[] interactive(ClientSession s, String name, String instruction, String lang,
                                String[] prompt, boolean[] echo) {
      // One event per prompt; each answer starts as the SSH password, and a null answer is sent as
      // an empty string.
      String[] out = new String[prompt.length];
      for (int i = 0; i < prompt.length; i++) {
        String[] r = {sshPassword};
        events.fireSSHKeyboardInteractive(name, instruction, prompt[i], r, echo[i]);
        out[i] = r[0] == null ? "" : r[0];
      }
      return out;
    }

    public String getUpdatedPassword(ClientSession s, String prompt, String lang) {
      // Returns null, so a password-change request gets no new password from this side.
      return null;
    }
  }

  /** The packets of a custom logon, exchanged through customAuth. */
  private class CustomAuthFactory extends AbstractUserAuthFactory {
    CustomAuthFactory(String method) {
      super(method);
    }

    public UserAuth createUserAuth(ClientSession s) {
      return new AbstractUserAuth(getName()) {
        protected boolean sendAuthDataRequest(ClientSession cs, String service) throws Exception {
          // The first request carries nothing received, so the application sees an empty string.
          return sendCustom(cs, "");
        }

        protected boolean processAuthDataRequest(ClientSession cs, String service, Buffer in) throws Exception {
          // Each later server packet reaches the application as hex text through encodePacket.
          return sendCustom(cs, encodePacket(in.getCompactData()));
        }
      };
    }
  }

  /**
   * Gives the application the server's last packet (type byte first, as text) and sends the
   * packet it answers with; an empty answer gives up this method.
   */
  private boolean sendCustom(ClientSession cs, String received) throws Exception {
    String[] p = {received};
    customAuth(p);
    // A handler that leaves the text unchanged, clears it or sets null ends this method; for
    // example an untouched "" on the first request returns false at once.
    if (p[0] == null || p[0].length() == 0 || p[0].equals(received))
      return false;
    // The first byte of the decoded answer is the message type and the rest the payload, so hex
    // text of three bytes sends a type and a two-byte payload.
    byte[] b = decodePacket(p[0]);
    Buffer out = cs.createBuffer(b[0], b.length);
    out.putRawBytes(b, 1, b.length - 1);
    cs.writePacket(out);
    return true;
  }

  /** The SSHCustomAuth event of the engines that have one. */
  protected void customAuth(String[] packet) {
  }

  /* firewall: a loopback relay that reaches the server through the proxy */

  private int startRelay(String host, int port) throws IOException {
    // Port 0 takes any free port, the backlog is one, and only the loopback address listens.
    ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    relay = ss;
    Thread t = new Thread(() -> {
      // Accepts a single connection; the try closes the listener, the accepted socket and the
      // tunnel once both directions have ended.
      try (ServerSocket l = ss; Socket in = l.accept(); Socket out = tunnel(host, port)) {
        Thread back = pipe(out.getInputStream(), in.getOutputStream());
        // One thread copies each direction; joining both keeps the sockets open until the two
        // copies are done.
        pipe(in.getInputStream(), out.getOutputStream()).join();
        back.join();
      } catch (Exception e) {
        // Relay failures arrive as an Error event, since sshLogon has already returned the port
        // and learns only that its connect failed.
        events.fireError(ERR_CONNECT, "Firewall: " + e.getMessage());
      }
    }, "ssh-firewall-relay");
    t.setDaemon(true);
    t.start();
    // The port is returned before accept runs, so sshd's connect is what the relay thread then
    // accepts.
    return ss.getLocalPort();
  }

  /** Copies in to out on a new thread until in ends; then out is shut. */
  protected static Thread pipe(InputStream in, OutputStream out) {
    Thread t = new Thread(() -> {
      byte[] b = new byte[16384];
      try {
        // The loop ends when read returns -1 at the end of the stream, or 0.
        for (int n; (n = in.read(b)) > 0; ) {
          out.write(b, 0, n);
          out.flush();
        }
        out.close();
      } catch (IOException e) {
        // The other side closed.
      }
    }, "ssh-pipe");
    t.setDaemon(true);
    t.start();
    return t;
  }

  private static void readFully(InputStream in, byte[] b) throws IOException {
    // Keeps reading until the array is full; the end of the stream before that is an IOException.
    for (int o = 0, n; o < b.length; o += n)
      if ((n = in.read(b, o, b.length - o)) < 0)
        throw new IOException("The firewall closed the connection.");
  }

  /** A socket to host:port through the firewall: HTTP CONNECT tunnel, SOCKS4 or SOCKS5. */
  private Socket tunnel(String host, int port) throws IOException {
    Socket s = new Socket();
    try {
      // The connect timeout is capped at Integer.MAX_VALUE because waitMillis is a long; the
      // one-day value of 86,400,000 fits.
      s.connect(new InetSocketAddress(firewall.getHost(), firewall.getPort()), (int) Math.min(waitMillis(), Integer.MAX_VALUE));
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      String user = firewall.getUser();
      byte[] h = host.getBytes(StandardCharsets.US_ASCII);
      byte[] r;
      switch (firewall.getFirewallType()) {
        case 1: {
          String req = "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n";
          // With a user set, Basic proxy authorization carries the base64 of "user:password".
          if (user.length() > 0)
            req += "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + firewall.getPassword()).getBytes(StandardCharsets.UTF_8)) + "\r\n";
          // The extra CRLF is the blank line that ends the request headers.
          out.write((req + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
          StringBuilder head = new StringBuilder();
          // Reads one byte at a time up to the blank line, so no byte that follows the response
          // head is consumed before the SSH session starts.
          while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) throw new IOException("The firewall closed the connection.");
            head.append((char) c);
          }
          // Any 2xx status opens the tunnel, such as "HTTP/1.1 200 Connection established"; (?s)
          // lets .* run over the header lines.
          if (!head.toString().matches("(?s)HTTP/\\S+ 2\\d\\d.*"))
            throw new IOException("The firewall refused the tunnel: " + head.toString().split("\r\n")[0]);
          break;
        }
        case 2: {
          // SOCKS4a: the server resolves the host name.
          ByteArrayBuffer b = new ByteArrayBuffer();
          b.putRawBytes(new byte[] {4, 1, (byte) (port >> 8), (byte) port, 0, 0, 0, 1});
          b.putRawBytes(user.getBytes(StandardCharsets.UTF_8));
          b.putByte((byte) 0);
          b.putRawBytes(h);
          b.putByte((byte) 0);
          out.write(b.getCompactData());
          readFully(in, r = new byte[8]);
          // The reply is eight bytes, and a second byte of 90 means the request was granted.
          if (r[1] != 90)
            throw new IOException("The SOCKS4 firewall refused the connection (" + (r[1] & 0xff) + ").");
          break;
        }
        case 3: {
          // Offers method 0 (no authentication) and, when a user is set, method 2 (user name and
          // password).
          out.write(user.length() > 0 ? new byte[] {5, 2, 0, 2} : new byte[] {5, 1, 0});
          readFully(in, r = new byte[2]);
          if (r[1] == 2) {
            byte[] u = user.getBytes(StandardCharsets.UTF_8);
            byte[] p = firewall.getPassword().getBytes(StandardCharsets.UTF_8);
            ByteArrayBuffer b = new ByteArrayBuffer();
            // The user name and password sub-negotiation: version 1, then each field prefixed by a
            // one-byte length.
            b.putRawBytes(new byte[] {1, (byte) u.length});
            b.putRawBytes(u);
            b.putByte((byte) p.length);
            b.putRawBytes(p);
            out.write(b.getCompactData());
            readFully(in, r = new byte[2]);
            if (r[1] != 0) throw new IOException("The SOCKS5 firewall refused the user.");
          } else if (r[1] != 0) {
            throw new IOException("The SOCKS5 firewall offers no usable authentication.");
          }
          ByteArrayBuffer b = new ByteArrayBuffer();
          // Version 5, command 1 (connect), a reserved zero, address type 3 (domain name) with its
          // one-byte length, then the name and the port high byte first.
          b.putRawBytes(new byte[] {5, 1, 0, 3, (byte) h.length});
          b.putRawBytes(h);
          b.putRawBytes(new byte[] {(byte) (port >> 8), (byte) port});
          out.write(b.getCompactData());
          readFully(in, r = new byte[4]);
          if (r[1] != 0)
            throw new IOException("The SOCKS5 firewall refused the connection (" + r[1] + ").");
          // The bound address that follows is 4 bytes for IPv4 (type 1), 16 for IPv6 (type 4), and
          // otherwise a length byte gives it; the 2 adds the port, so IPv4 reads 6 more bytes.
          int alen = r[3] == 1 ? 4 : r[3] == 4 ? 16 : in.read();
          readFully(in, new byte[alen + 2]);
          break;
        }
        default:
          throw new IOException("Invalid firewall type " + firewall.getFirewallType());
      }
    } catch (IOException e) {
      // The proxy socket is closed on every failure before the exception goes on.
      s.close();
      throw e;
    }
    return s;
  }

  /* packets */

  /** One field of a packet payload, as SSHPacketFields reads it. */
  public String getSSHParam(byte[] packet, String field) throws E {
    try {
      return SSHPacketFields.get(packet, field);
    } catch (CoreException e) {
      // Keeps the original code and message, only changing the exception to the engine's own type.
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  /** The raw bytes of a field, as SSHPacketFields reads them. */
  public byte[] getSSHParamBytes(byte[] packet, String field) throws E {
    try {
      return SSHPacketFields.getBytes(packet, field);
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  /** Appends one field to a packet payload (null starts a new one), as SSHPacketFields writes it. */
  public byte[] setSSHParam(byte[] packet, String type, String value) throws E {
    try {
      return SSHPacketFields.set(packet, type, value);
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  /** Packet bytes as hex text. */
  public String encodePacket(byte[] packet) throws E {
    // A null packet gives an empty string; the bytes 0x01 and 0xAB give "01ab".
    return packet == null ? "" : HexFormat.of().formatHex(packet);
  }

  /** Hex text (white space ignored) back to packet bytes. */
  public byte[] decodePacket(String text) throws E {
    try {
      // "01 ab" and "01ab" give the same two bytes; an odd length or a non-hex digit becomes
      // ERR_PACKET.
      return HexFormat.of().parseHex(text.replaceAll("\\s", ""));
    } catch (RuntimeException e) {
      throw error(e, ERR_PACKET, "Invalid packet text.");
    }
  }

  /** A raw SSH message: type byte and payload. */
  protected void writeMessage(int type, byte[] payload) throws E {
    ClientSession s = checkConnected();
    try {
      // A null payload sends the type byte alone; a type above 255 keeps only its low byte.
      Buffer b = s.createBuffer((byte) type, payload == null ? 0 : payload.length);
      if (payload != null) b.putRawBytes(payload);
      s.writePacket(b);
    } catch (IOException e) {
      throw error(e, ERR_IO, "Cannot send the packet: " + e.getMessage());
    }
  }

  /** Sends a global request and waits for its reply; null if the server refused it. */
  protected Buffer globalRequest(String name, byte[] payload) throws E {
    ClientSession s = checkConnected();
    try {
      Buffer b = s.createBuffer(SshConstants.SSH_MSG_GLOBAL_REQUEST);
      b.putString(name);
      // Always asks for a reply, and s.request waits up to the Timeout for it.
      b.putBoolean(true);
      b.putRawBytes(payload);
      return s.request(name, b, waitMillis());
    } catch (IOException e) {
      throw error(e, ERR_IO, "The " + name + " request failed: " + e.getMessage());
    }
  }

}
