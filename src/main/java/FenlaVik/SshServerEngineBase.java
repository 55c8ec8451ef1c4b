/*
 * Builds and runs an sshd SshServer from the engine's properties when setListening(true) is
 * called, and tears it down on setListening(false), shutdown, reset or dispose; the setters only
 * take effect at the next start, because setListening reads them while building the server. Each
 * connection the ConnectionRequest event accepts gets an increasing id, stored as a session
 * attribute and in the sessions map, and subclasses keep their own view through addConnection and
 * removeConnection. Password, publickey and keyboard-interactive attempts all go through
 * authenticate, which asks fireUserAuthRequest and leaves its answers as session attributes. The
 * UserAuthService below turns an accepted-in-part answer into a partial-success failure reply.
 * setListening and shutdown hold the shared lock.
 */
package FenlaVik;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.common.AttributeRepository.AttributeKey;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.Service;
import org.apache.sshd.common.ServiceFactory;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.cipher.Cipher;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.compression.Compression;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.UserAuthFactory;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKeyFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerConnectionServiceFactory;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.session.ServerUserAuthService;

/**
 * What Sftpserver's Engine and SshdaemonEngine share: an sshd SshServer listening on
 * LocalHost:LocalPort with a backlog and the host key of SSHCert, user authentication through the
 * SSHUserAuthRequest event, the connection table and the connection events. E is the exception
 * type that the component catches.
 */
public abstract class SshServerEngineBase<E extends CoreException> {
  /**
   * Set in sessionCreated only on accepted sessions; the listener callbacks ignore any session
   * without it.
   */
  protected static final AttributeKey<String> CONNECTION_ID = new AttributeKey<>();
  /**
   * Set by authenticate only when the event returns a non-empty home directory.
   */
  protected static final AttributeKey<String> HOME_DIR = new AttributeKey<>();
  /**
   * Set by authenticate only on an accepted partial success, and removed and read once by
   * UserAuthService.handleAuthenticationSuccess.
   */
  protected static final AttributeKey<String> PARTIAL = new AttributeKey<>();

  protected final SshServerEvents events;
  protected final Object lock;
  protected SshServer server = null;
  /**
   * Accepted sessions by connection id, written from sshd's listener callbacks and read by the
   * component's calls.
   */
  protected final Map<String, ServerSession> sessions = new ConcurrentHashMap<>();
  /**
   * Never reset, not even by reset, so ids stay unique for the engine's lifetime; the first
   * connection gets "1".
   */
  private final AtomicInteger lastConnectionId = new AtomicInteger();
  private final PridaRix.EngineSettings settings = new PridaRix.EngineSettings();
  /**
   * The getter hands out this live list; generateChallenge locks it while copying the prompts.
   */
  private final List<SSHPromptImpl> keyboardInteractivePrompts = new Vector<>();
  private int connectionBacklog = 5;
  private String defaultAuthMethods = "";
  private int defaultTimeout = 0;
  private String keyboardInteractiveMessage = "";
  private String localHost = "";
  private int localPort = 0;
  private CertificateData sshCert = null;
  private String compressionAlgorithms = "";
  private String encryptionAlgorithms = "";
  protected boolean guiAvailable = false;
  protected E lastError = null;

  protected SshServerEngineBase(SshServerEvents events, Object lock) {
    this.events = events;
    this.lock = lock;
  }

  /** The component's exception type, with code and message. */
  protected abstract E error(Throwable cause, int code, String message);

  /** Fills in the server's channels or subsystems before it starts. */
  protected abstract void configure(SshServer server);

  /** Adds the component's view of a new connection. */
  protected abstract void addConnection(String connectionId, ServerSession session);

  /**
   * Called from sessionClosed only when the id was still in the table, so at most once per
   * accepted connection.
   */
  protected abstract void removeConnection(String connectionId);

  /**
   * The arrays are out-parameters: accept and partialSuccess start false, availableMethods starts
   * as DefaultAuthMethods and homeDir as "".
   */
  protected abstract void fireUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam,
      boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] homeDir, String keyAlgorithm);

  public int getConnectionBacklog() { return connectionBacklog; }

  /**
   * Zero is allowed; only a negative value is refused, with code 1001.
   */
  public void setConnectionBacklog(int connectionBacklog) throws E {
    if (connectionBacklog < 0) throw error(null, 1001, "Invalid ConnectionBacklog: " + connectionBacklog);
    this.connectionBacklog = connectionBacklog;
  }

  public String getDefaultAuthMethods() { return defaultAuthMethods; }

  public void setDefaultAuthMethods(String defaultAuthMethods) throws E {
    this.defaultAuthMethods = defaultAuthMethods == null ? "" : defaultAuthMethods;
  }

  public int getDefaultTimeout() { return defaultTimeout; }

  public void setDefaultTimeout(int defaultTimeout) throws E { this.defaultTimeout = defaultTimeout; }

  public String getKeyboardInteractiveMessage() { return keyboardInteractiveMessage; }

  public void setKeyboardInteractiveMessage(String message) throws E {
    keyboardInteractiveMessage = message == null ? "" : message;
  }

  public List<SSHPromptImpl> getKeyboardInteractivePrompts() { return keyboardInteractivePrompts; }

  public String getLocalHost() { return localHost; }

  public void setLocalHost(String localHost) throws E { this.localHost = localHost == null ? "" : localHost; }

  /**
   * While running, this returns the bound port, so a configured port of 0 reports the port the
   * system chose.
   */
  public int getLocalPort() {
    if (server != null && server.isStarted()) return server.getPort();
    return localPort;
  }

  public void setLocalPort(int localPort) throws E {
    // 0 is accepted and lets the system pick the port when listening starts.
    if (localPort < 0 || localPort > 65535) throw error(null, 1001, "Invalid LocalPort: " + localPort);
    this.localPort = localPort;
  }

  public CertificateData getSSHCert() { return sshCert; }

  public void setSSHCert(CertificateData sshCert) throws E { this.sshCert = sshCert; }

  public String getSSHCompressionAlgorithms() { return compressionAlgorithms; }

  public void setSSHCompressionAlgorithms(String value) throws E { compressionAlgorithms = value == null ? "" : value; }

  public String getSSHEncryptionAlgorithms() { return encryptionAlgorithms; }

  public void setSSHEncryptionAlgorithms(String value) throws E { encryptionAlgorithms = value == null ? "" : value; }

  public void setGuiAvailable(boolean guiAvailable) { this.guiAvailable = guiAvailable; }

  public boolean isListening() {
    return server != null && server.isStarted();
  }

  public void setListening(boolean listening) throws E {
    synchronized (lock) {
      // Repeating the current state does nothing; each start builds a new server from scratch.
      if (listening == isListening()) return;
      if (!listening) {
        stopServer();
        return;
      }
      SshServer s = SshServer.setUpDefaultServer();
      // A null host makes sshd listen on all local addresses.
      s.setHost(localHost.length() > 0 ? localHost : null);
      s.setPort(localPort);
      CoreModuleProperties.SOCKET_BACKLOG.set(s, connectionBacklog);
      s.setKeyPairProvider(hostKeys());
      List<NamedFactory<Cipher>> ciphers = new ArrayList<>();
      // Unknown or unsupported names are skipped; if none remain, the next check leaves sshd's
      // default ciphers in place.
      for (String name : names(encryptionAlgorithms)) {
        BuiltinCiphers c = BuiltinCiphers.fromFactoryName(name);
        if (c != null && c.isSupported()) ciphers.add(c);
      }
      if (!ciphers.isEmpty()) s.setCipherFactories(ciphers);
      List<NamedFactory<Compression>> compressions = new ArrayList<>();
      for (String name : names(compressionAlgorithms)) {
        BuiltinCompressions c = BuiltinCompressions.fromFactoryName(name);
        if (c != null) compressions.add(c);
      }
      if (!compressions.isEmpty()) s.setCompressionFactories(compressions);
      List<UserAuthFactory> auths = new ArrayList<>();
      // Unlike ciphers and compressions, this list is installed even when empty, so only methods
      // named in DefaultAuthMethods are offered.
      for (String name : names(defaultAuthMethods)) {
        if (name.equals("password")) auths.add(UserAuthPasswordFactory.INSTANCE);
        else if (name.equals("publickey")) auths.add(UserAuthPublicKeyFactory.INSTANCE);
        else if (name.equals("keyboard-interactive")) auths.add(UserAuthKeyboardInteractiveFactory.INSTANCE);
      }
      s.setUserAuthFactories(auths);
      // The custom UserAuthService replaces sshd's own ssh-userauth service so that partial
      // success can be answered.
      s.setServiceFactories(Arrays.asList(new ServiceFactory() {
        public String getName() { return "ssh-userauth"; }

        public Service create(Session session) throws IOException { return new UserAuthService(session); }
      }, ServerConnectionServiceFactory.INSTANCE));
      s.setPasswordAuthenticator((user, password, session) -> authenticate(session, user, "password", password, null));
      // The key is passed in its public-key-entry text form, with its key type as keyAlgorithm.
      s.setPublickeyAuthenticator((user, key, session) -> authenticate(session, user, "publickey", PublicKeyEntry.toString(key), KeyUtils.getKeyType(key)));
      s.setKeyboardInteractiveAuthenticator(new KeyboardInteractiveAuthenticator() {
        public InteractiveChallenge generateChallenge(ServerSession session, String user, String lang, String subMethods) {
          InteractiveChallenge challenge = new InteractiveChallenge();
          challenge.setInteractionName("");
          challenge.setInteractionInstruction(keyboardInteractiveMessage);
          synchronized (keyboardInteractivePrompts) {
            for (SSHPromptImpl p : keyboardInteractivePrompts) challenge.addPrompt(p.getPrompt(), p.getEcho());
          }
          // With no configured prompts, the challenge is a single non-echoed "Password: " prompt.
          if (challenge.getPrompts().isEmpty()) challenge.addPrompt("Password: ", false);
          return challenge;
        }

        public boolean authenticate(ServerSession session, String user, List<String> responses) {
          // All responses become one parameter joined by commas, so answers "a" and "b" arrive as
          // "a,b".
          return SshServerEngineBase.this.authenticate(session, user, "keyboard-interactive", String.join(",", responses), null);
        }
      });
      s.addSessionListener(new SessionListener() {
        /** The ConnectionRequest event decides on each new connection; a refused one is closed at once. */
        public void sessionCreated(Session session) {
          // Connections are accepted unless the handler clears the flag; a refused session is
          // closed before it gets an id, so the other callbacks skip it.
          boolean[] accept = {true};
          InetSocketAddress a = remoteAddress(session);
          events.fireConnectionRequest(a.getAddress().getHostAddress(), a.getPort(), accept);
          if (!accept[0]) {
            session.close(true);
            return;
          }
          String id = String.valueOf(lastConnectionId.incrementAndGet());
          session.setAttribute(CONNECTION_ID, id);
          sessions.put(id, (ServerSession) session);
          addConnection(id, (ServerSession) session);
          events.fireConnected(id, 0, "");
        }

        public void sessionEvent(Session session, SessionListener.Event event) {
          String id = session.getAttribute(CONNECTION_ID);
          if (id == null) return;
          if (event == SessionListener.Event.KeyEstablished) events.fireSSHStatus(id, "Key exchange completed.");
          else if (event == SessionListener.Event.Authenticated) events.fireSSHStatus(id, "User " + session.getUsername() + " authenticated.");
        }

        public void sessionException(Session session, Throwable t) {
          String id = session.getAttribute(CONNECTION_ID);
          if (id != null) events.fireError(id, -1, String.valueOf(t.getMessage()));
        }

        public void sessionClosed(Session session) {
          String id = session.getAttribute(CONNECTION_ID);
          // The remove result guards against a second close notice firing Disconnected twice.
          if (id == null || sessions.remove(id) == null) return;
          removeConnection(id);
          events.fireDisconnected(id, 0, "");
        }
      });
      // Subclasses add their channels or subsystems before start, as sshd takes factories only
      // before it starts.
      configure(s);
      try {
        s.start();
      } catch (IOException e) {
        // The half-started server is stopped and any error from stopping is dropped, so the start
        // failure is the one reported, with "*" as the host when LocalHost is empty.
        try {
          s.stop(true);
        } catch (IOException ignore) {
        }
        throw error(e, 1002, "Cannot listen on " + (localHost.length() > 0 ? localHost : "*") + ":" + localPort + ": " + e.getMessage());
      }
      // Assigned only after a successful start, so isListening stays false after a failed one.
      server = s;
    }
  }

  /** Asks the event; a partial success is answered by the user auth service below. */
  private boolean authenticate(ServerSession session, String user, String method, String param, String keyAlgorithm) {
    String id = session.getAttribute(CONNECTION_ID);
    boolean[] accept = {false};
    boolean[] partial = {false};
    String[] methods = {defaultAuthMethods};
    String[] home = {""};
    fireUserAuthRequest(id, user, "ssh-connection", method, param, accept, partial, methods, home, keyAlgorithm);
    // An empty or null home directory leaves any value set earlier in place.
    if (home[0] != null && home[0].length() > 0) session.setAttribute(HOME_DIR, home[0]);
    // A partial answer counts only when accepted; a null method list becomes "", which offers the
    // client no further methods.
    if (accept[0] && partial[0]) session.setAttribute(PARTIAL, methods[0] == null ? "" : methods[0]);
    return accept[0];
  }

  /** User authentication where a method the application accepts only in part asks for the methods it names. */
  private static final class UserAuthService extends ServerUserAuthService {
    UserAuthService(Session session) throws IOException {
      super(session);
    }

    /**
     * When PARTIAL is set, success is replaced by SSH_MSG_USERAUTH_FAILURE carrying the remaining
     * methods with partial-success true, so the client must go on authenticating; removing the
     * attribute makes this apply once.
     */
    protected void handleAuthenticationSuccess(int cmd, Buffer buffer) throws Exception {
      ServerSession s = getServerSession();
      String methods = s.removeAttribute(PARTIAL);
      if (methods == null) {
        super.handleAuthenticationSuccess(cmd, buffer);
        return;
      }
      Buffer reply = s.createBuffer(SshConstants.SSH_MSG_USERAUTH_FAILURE, methods.length() + 8);
      reply.putString(methods);
      reply.putBoolean(true);
      s.writePacket(reply);
    }
  }

  private KeyPairProvider hostKeys() throws E {
    // Without SSHCert, sshd's SimpleGeneratorHostKeyProvider supplies the host key.
    if (sshCert == null) return new SimpleGeneratorHostKeyProvider();
    KeyPair pair = sshCert.getKeyPair();
    // A certificate with no private key cannot sign the key exchange and is refused with code
    // 1003.
    if (pair == null || pair.getPrivate() == null) throw error(null, 1003, "SSHCert has no private key.");
    return KeyPairProvider.wrap(pair);
  }

  /**
   * Splits on commas and trims, dropping empty entries, so " x, ,y " gives x and y.
   */
  private static List<String> names(String list) {
    List<String> ret = new ArrayList<>();
    for (String s : list.split(",")) {
      if (s.trim().length() > 0) ret.add(s.trim());
    }
    return ret;
  }

  private void stopServer() throws E {
    SshServer s = server;
    // The field is cleared first, so the engine counts as not listening even if stopping throws
    // code 1004.
    server = null;
    if (s == null) return;
    try {
      s.stop(true);
    } catch (IOException e) {
      throw error(e, 1004, "Cannot stop listening: " + e.getMessage());
    }
  }

  protected ServerSession session(String connectionId) throws E {
    ServerSession s = connectionId == null ? null : sessions.get(connectionId);
    // A null or unknown id gives code 1005.
    if (s == null) throw error(null, 1005, "No such connection: " + connectionId);
    return s;
  }

  protected String connectionId(Session session) {
    return session.getAttribute(CONNECTION_ID);
  }

  /** The local address and the peer of a session, for the connection views. */
  protected static InetSocketAddress localAddress(Session s) {
    // The casts assume a TCP session with internet socket addresses.
    return (InetSocketAddress) s.getIoSession().getLocalAddress();
  }

  protected static InetSocketAddress remoteAddress(Session s) {
    return (InetSocketAddress) s.getIoSession().getRemoteAddress();
  }

  /** "name=value" sets a setting, "name" reads it. */
  public String config(String configurationString) throws E {
    return settings.config(configurationString);
  }

  /**
   * Only sends the disconnect; the table entry and the Disconnected event follow when
   * sessionClosed runs.
   */
  public void disconnect(String connectionId) throws E {
    try {
      session(connectionId).disconnect(SshConstants.SSH2_DISCONNECT_BY_APPLICATION, "Disconnected by the server");
    } catch (IOException e) {
      throw error(e, 1006, "Cannot disconnect " + connectionId + ": " + e.getMessage());
    }
  }

  /**
   * Completion is reported later through the KeyEstablished status event.
   */
  public void exchangeKeys(String connectionId) throws E {
    try {
      session(connectionId).reExchangeKeys();
    } catch (IOException e) {
      throw error(e, 1007, "Key exchange failed: " + e.getMessage());
    }
  }

  /** Events are fired on sshd's threads as they come, so there is nothing queued to run here. */
  public void doEvents() throws E {
    Thread.yield();
  }

  /**
   * Clears only the config settings; the properties set through the setters keep their values.
   */
  public void reset() throws E {
    shutdown();
    settings.clear();
  }

  public void shutdown() throws E {
    synchronized (lock) {
      // Works from a snapshot, because sessionClosed removes entries from the map as sessions
      // close.
      for (ServerSession s : new ArrayList<>(sessions.values())) s.close(true);
      stopServer();
    }
  }

  public void dispose() throws E {
    shutdown();
  }

  /**
   * Keeps the error as lastError for the subclasses.
   */
  public void reportError(E e) {
    lastError = e;
  }
}
