/*
 * Holds one ExtendedPOP3Client per connection. connect creates it, chooses its socket, proxy and
 * TLS handling, logs on and reads STAT; every mailbox call first checks through connected that it
 * is still open. Each command stores the server's reply in lastReply and turns a refusal into an
 * EngineException: 309 for a refusal, 310 for an I/O error. fetch fills the message fields,
 * headers and recipients that the getters expose, replacing those of the previous message. busy
 * and interrupted are volatile, so another thread can read isIdle or call interrupt while connect
 * or fetch runs.
 */
package PridaRix;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.pop3.ExtendedPOP3Client;
import org.apache.commons.net.pop3.POP3;
import org.apache.commons.net.pop3.POP3MessageInfo;
import org.apache.commons.net.pop3.POP3Reply;

/**
 * Engine of the Pop component: a POP3 client on commons-net. It logs on with USER/PASS, APOP,
 * CRAM-MD5 or SASL PLAIN, over plain TCP, implicit SSL or STLS; the server certificate is
 * checked against the JDK's trust store or the accepted certificate, and the SSLServerAuthentication
 * event may accept it. A retrieved message is split into its headers (Header events, the
 * Message* fields) and its text (Transfer events), which goes to the message stream, LocalFile
 * or MessageText.
 */
public class PopEngine implements java.io.Serializable {

  public boolean initializing = false;

  /** Transfer and PITrail directions: client to server, server to client, information. */
  private static final int CLIENT = 0, SERVER = 1, INFO = 2;

  /**
   * Values of SSLStartMode. Automatic means implicit TLS on port 995 and STLS on any other port;
   * None never starts TLS.
   */
  private static final int SSL_AUTOMATIC = 0, SSL_IMPLICIT = 1, SSL_EXPLICIT = 2, SSL_NONE = 3;

  /**
   * Receives every event this engine raises.
   */
  private EngineOwner owner = null;
  private Object lock = null;
  private boolean guiAvailable = false;
  private transient ExtendedPOP3Client client = null;
  /** Implicit SSL through the firewall: TLS is layered over the proxied socket once it connects. */
  private transient SSLSocketFactory sslOverFirewall = null;
  /**
   * True while connect or fetch runs; isIdle reports its negation.
   */
  private volatile boolean busy = false;
  /**
   * Set by interrupt and polled once per line in fetch. connect and fetch clear it on entry.
   */
  private volatile boolean interrupted = false;
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;

  private int authMechanism = 0;
  private int mailPort = 110;
  /**
   * 0 means RETR of the whole message. A positive value makes retrieve use TOP with that many
   * lines of text.
   */
  private int maxLines = 0;
  /**
   * The server's number for the message that fetch and delete act on.
   */
  private int messageNumber = 1;
  private int sslStartMode = SSL_NONE;
  /**
   * In seconds. It is multiplied by 1000 for the connect, default and socket timeouts.
   */
  private int timeout = 60;
  private boolean includeHeaders = false;
  private String localFile = "";
  private String localHost = "";
  private String mailServer = "";
  private String password = "";
  private String user = "";
  private String lastReply = "";
  private FirewallImpl firewall = null;
  /**
   * A server certificate whose DER encoding equals this one is accepted without the JDK trust
   * check.
   */
  private CertificateImpl sslAcceptServerCert = null;
  private CertificateImpl sslCert = null;
  /**
   * Filled by ServerCheck during each handshake, even one that is then refused. It has no setter.
   */
  private CertificateImpl sslServerCert = null;
  /**
   * When set, fetch writes the text here instead of LocalFile or MessageText, and leaves the
   * stream open.
   */
  private transient OutputStream messageStream = null;

  /**
   * These six fields are filled by STAT at logon and by fetch.
   */
  private int messageCount = 0;
  private long totalSize = 0;
  private int messageSize = 0;
  private String messageUID = "";
  private String messageText = "";
  private byte[] message = new byte[0];
  private List<HeaderData> headers = new ArrayList<HeaderData>();
  private List<MailRecipient> recipients = new ArrayList<MailRecipient>();

  public PopEngine(EngineOwner owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean needsGuiCheck() { return true; }
  public void setGuiAvailable(boolean v) { guiAvailable = v; }

  public int getAuthMechanism() { return authMechanism; }
  public void setAuthMechanism(int v) throws EngineException {
    // Codes 0 to 6 pass here, but logon only handles 0, 1, 3 and 4; the others fail there with
    // 306.
    if (v < 0 || v > 6)
      throw new EngineException(301, "Invalid authentication mechanism: " + v);
    authMechanism = v;
  }
  public int getMailPort() { return mailPort; }
  public void setMailPort(int v) throws EngineException { mailPort = v; }
  public int getMaxLines() { return maxLines; }
  public void setMaxLines(int v) throws EngineException { maxLines = v; }
  public int getMessageNumber() { return messageNumber; }
  public void setMessageNumber(int v) throws EngineException { messageNumber = v; }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException { timeout = v; }
  public boolean isIncludeHeaders() { return includeHeaders; }
  public void setIncludeHeaders(boolean v) throws EngineException { includeHeaders = v; }
  public String getLocalFile() { return localFile; }
  public void setLocalFile(String v) throws EngineException { localFile = v == null ? "" : v; }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public String getMailServer() { return mailServer; }
  public void setMailServer(String v) throws EngineException { mailServer = v == null ? "" : v; }
  public String getPassword() { return password; }
  public void setPassword(String v) throws EngineException { password = v == null ? "" : v; }
  public String getUser() { return user; }
  public void setUser(String v) throws EngineException { user = v == null ? "" : v; }
  public FirewallImpl getFirewall() { return firewall; }
  public void setFirewall(FirewallImpl v) throws EngineException { firewall = v; }
  public CertificateImpl getSSLAcceptServerCert() { return sslAcceptServerCert; }
  public void setSSLAcceptServerCert(CertificateImpl v) throws EngineException { sslAcceptServerCert = v; }
  public CertificateImpl getSSLCert() { return sslCert; }
  public void setSSLCert(CertificateImpl v) throws EngineException { sslCert = v; }
  public CertificateImpl getSSLServerCert() { return sslServerCert; }
  public void setMessageStream(OutputStream v) throws EngineException { messageStream = v; }

  public int getSSLStartMode() { return sslStartMode; }
  /**
   * Implicit SSL moves the port from 110 to 995, and the other modes move it back.
   */
  public void setSSLStartMode(int v) throws EngineException {
    if (v < SSL_AUTOMATIC || v > SSL_NONE)
      throw new EngineException(301, "Invalid SSL start mode: " + v);
    sslStartMode = v;
    // Only the default ports move, so a custom port is kept. Example: Implicit with port 110 gives
    // 995, None with 995 gives 110, and any mode with 2110 keeps 2110.
    if (v == SSL_IMPLICIT && mailPort == 110)
      mailPort = 995;
    else if (v != SSL_IMPLICIT && mailPort == 995)
      mailPort = 110;
  }
  public boolean isSSLEnabled() { return sslStartMode != SSL_NONE; }
  public void setSSLEnabled(boolean v) throws EngineException {
    // Turning on chooses Automatic and turning off chooses None. Nothing changes when already in
    // the requested state, so an Explicit or Implicit mode is kept.
    if (v != isSSLEnabled())
      setSSLStartMode(v ? SSL_AUTOMATIC : SSL_NONE);
  }

  public boolean isConnected() { return client != null && client.isConnected(); }
  public void setConnected(boolean v) throws EngineException {
    if (v && !isConnected())
      connect();
    else if (!v && isConnected())
      disconnect();
  }
  public boolean isIdle() { return !busy; }
  public String getLastReply() { return lastReply; }

  public int getMessageCount() { return messageCount; }
  public long getTotalSize() { return totalSize; }
  public int getMessageSize() { return messageSize; }
  public String getMessageUID() { return messageUID; }
  public String getMessageText() { return messageText; }
  public byte[] getMessage() { return message; }
  public List getMessageHeaders() { return headers; }
  public List getMessageRecipients() { return recipients; }
  public String getMessageFrom() { return header("From"); }
  public String getMessageTo() { return header("To"); }
  public String getMessageCc() { return header("Cc"); }
  public String getMessageReplyTo() { return header("Reply-To"); }
  public String getMessageSubject() { return header("Subject"); }
  public String getMessageDate() { return header("Date"); }

  public String getMessageHeadersString() {
    return MimeEngine.headersText(headers);
  }

  private String header(String field) {
    String v = MimeEngine.find(headers, field);
    return v == null ? "" : v;
  }

  public String config(String s) throws EngineException {
    return settings.config(s);
  }

  public void reportException(EngineException e) {
    lastError = e;
  }

  // ---------------------------------------------------------------- connection

  public void connect() throws EngineException {
    if (mailServer.length() == 0)
      throw new EngineException(302, "MailServer is not set.");
    if (isConnected())
      throw new EngineException(303, "Already connected.");
    busy = true;
    interrupted = false;
    try {
      // For implicit TLS through a firewall, the proxied socket is wrapped in TLS here, before
      // super._connectAction_ sets up the protocol streams, so the whole session runs over TLS.
      client = new ExtendedPOP3Client() {
        @Override
        protected void _connectAction_() throws IOException {
          if (sslOverFirewall != null)
            _socket_ = sslOverFirewall.createSocket(_socket_, mailServer, mailPort, true);
          super._connectAction_();
        }
      };
      client.addProtocolCommandListener(new ProtocolCommandListener() {
        // Set after AUTH PLAIN, so the next command, which carries the encoded credentials, shows
        // as ******** in PITrail. Since ******** is not AUTH PLAIN, the flag then turns false
        // again.
        private boolean plain = false;
        public void protocolCommandSent(ProtocolCommandEvent e) {
          String m = e.getMessage().trim();
          // The password never reaches PITrail.
          if (m.toUpperCase().startsWith("PASS "))
            m = "PASS ********";
          else if (plain)
            m = "********";
          plain = m.equalsIgnoreCase("AUTH PLAIN");
          owner.firePITrail(CLIENT, m);
        }
        public void protocolReplyReceived(ProtocolCommandEvent e) {
          owner.firePITrail(SERVER, e.getMessage().trim());
        }
      });
      // Example: 60 seconds becomes 60000 ms.
      client.setDefaultTimeout(timeout * 1000);
      client.setConnectTimeout(timeout * 1000);
      // Example: Automatic on port 995 is implicit, while Automatic on 110 uses STLS after the
      // greeting.
      boolean implicit = sslStartMode == SSL_IMPLICIT || (sslStartMode == SSL_AUTOMATIC && mailPort == 995);
      SSLContext ctx = null;
      // ctx exists for every mode except None, and implicit is only true for Implicit or
      // Automatic, so ctx is non-null wherever it is used below.
      if (sslStartMode != SSL_NONE) {
        ctx = SSLContext.getInstance("TLS");
        ctx.init(keyManagers(), new TrustManager[] {new ServerCheck()}, null);
      }
      // Without a firewall, the factory opens TLS sockets directly. With one, commons-net connects
      // through the SOCKS proxy and TLS is added in _connectAction_ through sslOverFirewall.
      if (implicit && firewall == null)
        client.setSocketFactory(ctx.getSocketFactory());
      else if (firewall != null)
        client.setProxy(firewall.toSocksProxy());
      // Reset on every connect, so a previous implicit session does not wrap a later plain one.
      sslOverFirewall = implicit && firewall != null ? ctx.getSocketFactory() : null;
      owner.fireConnectionStatus("Connecting", 0, "Connecting to " + mailServer + ":" + mailPort);
      // Port 0 lets the system pick the local port when binding to LocalHost.
      if (localHost.length() > 0)
        client.connect(InetAddress.getByName(mailServer), mailPort, InetAddress.getByName(localHost), 0);
      else
        client.connect(mailServer, mailPort);
      // Applies the timeout to reads on the connected socket.
      client.setSoTimeout(timeout * 1000);
      // Kept untrimmed for logon, which takes the APOP timestamp from it.
      String greeting = client.getReplyString();
      lastReply = greeting.trim();
      // STLS runs right after the greeting and before logon, so the credentials travel encrypted.
      // The client gets the same certificate check used for implicit TLS.
      if (sslStartMode != SSL_NONE && !implicit) {
        // Only the first key manager of the SSLCert is passed for STLS.
        client.setKeyManager(keyManagers() == null ? null : keyManagers()[0]);
        client.setTrustManager(new ServerCheck());
        if (!client.execTLS())
          throw new EngineException(304, "The server refused STLS: " + client.getReplyString().trim());
      }
      owner.fireConnectionStatus("Connected", 0, lastReply);
      logon(greeting);
      // STAT fills MessageCount and TotalSize; a null reply leaves the previous values.
      POP3MessageInfo st = client.status();
      if (st != null) {
        messageCount = st.number;
        totalSize = st.size;
      }
    }
    catch (EngineException e) {
      // Closes the partly opened connection, so isConnected is false after any failure.
      drop();
      throw e;
    }
    catch (Exception e) {
      // Any other failure, including TLS setup and a refused server certificate, is wrapped as
      // 305.
      drop();
      throw new EngineException(e, 305, "Cannot connect to " + mailServer + ":" + mailPort + ": " + e.getMessage());
    }
    finally {
      busy = false;
    }
  }

  private void logon(String greeting) throws Exception {
    boolean ok;
    switch (authMechanism) {
    case 0:
      ok = client.login(user, password);
      break;
    case 1:
      ok = client.auth(ExtendedPOP3Client.AUTH_METHOD.CRAM_MD5, user, password);
      break;
    case 3:
      // The APOP timestamp is the first <...> in the greeting, brackets included: "+OK ready
      // <1.2@host>" gives "<1.2@host>". The > is searched from after the <, so an earlier > is
      // ignored.
      int lt = greeting.indexOf('<'), gt = greeting.indexOf('>', lt + 1);
      if (lt < 0 || gt < 0)
        throw new EngineException(306, "The server offers no APOP timestamp.");
      // commons-net computes the APOP digest from this timestamp and the password.
      ok = client.login(user, greeting.substring(lt, gt + 1), password);
      break;
    case 4:
      ok = client.auth(ExtendedPOP3Client.AUTH_METHOD.PLAIN, user, password);
      break;
    default:
      throw new EngineException(306, "Authentication mechanism " + authMechanism + " is not supported.");
    }
    // Updated before the check, so the login error carries the server's reason.
    lastReply = client.getReplyString().trim();
    if (!ok)
      throw new EngineException(307, "Login failed: " + lastReply);
    // AUTH leaves the client's state as it was.
    client.setState(POP3.TRANSACTION_STATE);
  }

  private KeyManager[] keyManagers() throws EngineException {
    // With no SSLCert this is null, and no client certificate is configured.
    return sslCert == null ? null : sslCert.getKeyManagers();
  }

  /**
   * Keeps the server certificate and accepts it when the JDK trusts it or it is the accepted
   * certificate; the SSLServerAuthentication event has the last word.
   */
  private class ServerCheck extends X509ExtendedTrustManager {
    /**
     * This engine only acts as a TLS client, so client checks always fail.
     */
    public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
      throw new CertificateException("Not a server.");
    }
    public void checkClientTrusted(X509Certificate[] chain, String type, Socket s) throws CertificateException {
      checkClientTrusted(chain, type);
    }
    public void checkClientTrusted(X509Certificate[] chain, String type, SSLEngine e) throws CertificateException {
      checkClientTrusted(chain, type);
    }
    public void checkServerTrusted(X509Certificate[] chain, String type, SSLEngine e) throws CertificateException {
      checkServerTrusted(chain, type);
    }
    public void checkServerTrusted(X509Certificate[] chain, String type, Socket s) throws CertificateException {
      // When the handshake session is available, its protocol and cipher suite are reported
      // through SSLStatus before the certificate check.
      SSLSession ss = ((SSLSocket) s).getHandshakeSession();
      if (ss != null)
        owner.fireSSLStatus("Negotiating " + ss.getProtocol() + " with " + ss.getCipherSuite());
      checkServerTrusted(chain, type);
    }
    public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
      X509Certificate cert = chain[0];
      // Stored before the decision, so SSLServerCert shows the certificate even when the handshake
      // is refused.
      sslServerCert = new CertificateImpl(cert);
      String status = "OK";
      // An array so the event handler can change it. It starts true and becomes false when the JDK
      // trust check fails, and the handler may set it either way.
      boolean[] accept = {true};
      // An exact byte match with SSLAcceptServerCert skips the JDK check and keeps the status
      // "OK".
      if (sslAcceptServerCert == null || !Arrays.equals(sslAcceptServerCert.getEncoded(), cert.getEncoded())) {
        try {
          ServerTrust.checkDefault(chain, type);
        }
        catch (Exception e) {
          status = "Server certificate not trusted: " + e.getMessage();
          accept[0] = false;
        }
      }
      owner.fireSSLServerAuthentication(cert.getEncoded(), cert.getSubjectX500Principal().getName(),
          cert.getIssuerX500Principal().getName(), status, accept);
      // Throwing aborts the handshake, which connect reports as error 305.
      if (!accept[0])
        throw new CertificateException(status);
    }
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }

  /**
   * Closes the socket without QUIT and ignores I/O errors. Used on failures and by reset and
   * dispose.
   */
  private void drop() {
    try {
      if (client != null && client.isConnected())
        client.disconnect();
    }
    catch (IOException e) {
    }
  }

  public void disconnect() throws EngineException {
    if (client == null || !client.isConnected())
      return;
    try {
      // QUIT ends the session so the server can apply deletions. An I/O error here still falls
      // through to drop.
      client.logout();
      lastReply = client.getReplyString().trim();
    }
    catch (IOException e) {
    }
    drop();
    owner.fireConnectionStatus("Disconnected", 0, lastReply);
  }

  private void connected() throws EngineException {
    if (!isConnected())
      throw new EngineException(308, "Not connected.");
  }

  // ---------------------------------------------------------------- mailbox

  public void listMessageSizes() throws EngineException {
    // One MessageList event per message, with its size and an empty UID.
    POP3MessageInfo[] list = list(false);
    for (POP3MessageInfo i : list)
      owner.fireMessageList(i.number, "", i.size);
  }

  public void listMessageUIDs() throws EngineException {
    // One MessageList event per message, with its UID and size 0.
    POP3MessageInfo[] list = list(true);
    for (POP3MessageInfo i : list)
      owner.fireMessageList(i.number, i.identifier, 0);
  }

  private POP3MessageInfo[] list(boolean uids) throws EngineException {
    connected();
    try {
      POP3MessageInfo[] list = uids ? client.listUniqueIdentifiers() : client.listMessages();
      lastReply = client.getReplyString().trim();
      // commons-net returns null when the server answers with an error.
      if (list == null)
        throw new EngineException(309, "The server refused the list: " + lastReply);
      return list;
    }
    catch (IOException e) {
      throw new EngineException(e, 310, "I/O error: " + e.getMessage());
    }
  }

  public void delete() throws EngineException {
    connected();
    try {
      // DELE only marks the message; on POP3 servers it is removed when the session ends with
      // QUIT.
      boolean ok = client.deleteMessage(messageNumber);
      lastReply = client.getReplyString().trim();
      if (!ok)
        throw new EngineException(309, "The server refused to delete message " + messageNumber + ": " + lastReply);
    }
    catch (IOException e) {
      throw new EngineException(e, 310, "I/O error: " + e.getMessage());
    }
  }

  /**
   * Sends one command; its reply goes to LastReply.
   */
  public void setCommand(String v) throws EngineException {
    connected();
    try {
      int r = client.sendCommand(v);
      lastReply = client.getReplyString().trim();
      // OK_INT is the bare "+" continuation reply, so steps of a SASL exchange count as success.
      if (r != POP3Reply.OK && r != POP3Reply.OK_INT)
        throw new EngineException(309, "The server refused the command: " + lastReply);
    }
    catch (IOException e) {
      throw new EngineException(e, 310, "I/O error: " + e.getMessage());
    }
  }

  public void retrieve() throws EngineException {
    // Example: MaxLines 20 sends TOP with 20 lines, while MaxLines 0 sends RETR.
    fetch(maxLines > 0 ? maxLines : -1);
  }

  public void retrieveHeaders() throws EngineException {
    // TOP with 0 lines returns only the header block and the blank line that ends it.
    fetch(0);
  }

  /**
   * RETR (lines &lt; 0) or TOP with this many lines of text.
   */
  private void fetch(int lines) throws EngineException {
    connected();
    busy = true;
    interrupted = false;
    try {
      // LIST gives the size that drives the percentages below. A refusal stops here, before the
      // previous message's fields are cleared.
      POP3MessageInfo info = client.listMessage(messageNumber);
      if (info == null)
        throw new EngineException(309, "No message " + messageNumber + ": " + client.getReplyString().trim());
      messageSize = info.size;
      POP3MessageInfo uid = client.listUniqueIdentifier(messageNumber);
      // When UIDL fails, MessageUID is empty.
      messageUID = uid != null && uid.identifier != null ? uid.identifier : "";
      Reader r = lines < 0 ? client.retrieveMessage(messageNumber) : client.retrieveMessageTop(messageNumber, lines);
      lastReply = client.getReplyString().trim();
      if (r == null)
        throw new EngineException(309, "The server refused message " + messageNumber + ": " + lastReply);

      headers.clear();
      recipients.clear();
      messageText = "";
      // Destination in order of precedence: MessageStream, then LocalFile (overwritten), otherwise
      // the text collects in MessageText.
      OutputStream out = messageStream != null ? messageStream
          : localFile.length() > 0 ? new FileOutputStream(localFile) : null;
      StringBuilder all = new StringBuilder();
      StringBuilder text = new StringBuilder();
      StringBuilder head = new StringBuilder();
      boolean inHeaders = true;
      // Counts only body bytes, plus two per line, because readLine drops the line ends.
      long count = 0;
      owner.fireStartTransfer(SERVER);
      try (BufferedReader in = new BufferedReader(r)) {
        String line;
        while ((line = in.readLine()) != null) {
          // Checked before each line. Throwing here still closes a file opened here and resets
          // busy.
          if (interrupted)
            throw new EngineException(311, "Interrupted.");
          // Holds the headers and body with CRLF line ends, so Message is the whole message as
          // received.
          all.append(line).append("\r\n");
          if (inHeaders) {
            // The first empty line ends the headers. They are parsed and raised as Header events
            // before any body line is transferred.
            if (line.length() == 0) {
              inHeaders = false;
              readHeaders(head);
              if (includeHeaders)
                emit(out, text, head + "\r\n");
              continue;
            }
            head.append(line).append("\r\n");
            continue;
          }
          // ISO-8859-1 maps each char below 256 to one byte, so the byte count follows the
          // characters read.
          byte[] b = line.getBytes(StandardCharsets.ISO_8859_1);
          count += b.length + 2;
          // Example: MessageSize 2000 with 500 body bytes so far gives 25. The value is capped at
          // 100 and is 0 when the size is 0.
          owner.fireTransfer(SERVER, count, messageSize > 0 ? (int) Math.min(100, count * 100 / messageSize) : 0, b, true);
          emit(out, text, line + "\r\n");
        }
      }
      finally {
        // Only a file opened here is closed; a caller's MessageStream stays open.
        if (out != null && out != messageStream)
          out.close();
      }
      if (inHeaders)
        readHeaders(head); // a message of headers alone
      owner.fireEndTransfer(SERVER);
      message = all.toString().getBytes(StandardCharsets.ISO_8859_1);
      // MessageText is only filled when the text went to neither a stream nor a file.
      if (out == null)
        messageText = text.toString();
      // The recipient type is the index: 0 To, 1 Cc, 2 Bcc. All To headers are handled first, then
      // Cc, then Bcc.
      String[] fields = {"To", "Cc", "Bcc"};
      for (int t = 0; t < fields.length; t++)
        for (HeaderData h : headers)
          if (h.getField().equalsIgnoreCase(fields[t]))
            addRecipients(h.getValue(), t);
    }
    catch (IOException e) {
      throw new EngineException(e, 310, "I/O error: " + e.getMessage());
    }
    finally {
      busy = false;
    }
  }

  /**
   * Parses the message's header block into the headers and raises a Header event for each.
   */
  private void readHeaders(StringBuilder head) {
    // Appends to the list, which fetch cleared beforehand, so each Header event here belongs to
    // this message.
    headers.addAll(MimeEngine.parseHeaders(head.toString()));
    for (HeaderData h : headers)
      owner.fireHeader(h.getField(), h.getValue());
  }

  private static void emit(OutputStream out, StringBuilder text, String s) throws IOException {
    if (out != null)
      out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    else
      text.append(s);
  }

  /**
   * Splits an address list at the commas outside quotes and angle brackets.
   */
  private void addRecipients(String list, int type) throws EngineException {
    List<String> items = new ArrayList<String>();
    boolean quoted = false;
    int angle = 0, start = 0;
    // Runs one step past the end with a sentinel comma, so the last item is flushed. Example:
    // "Doe, J" <j@x>, k@y gives two items, because the first comma is inside quotes.
    for (int i = 0; i <= list.length(); i++) {
      char c = i < list.length() ? list.charAt(i) : ',';
      if (c == '"')
        quoted = !quoted;
      else if (c == '<' && !quoted)
        angle++;
      else if (c == '>' && !quoted)
        angle--;
      else if (c == ',' && !quoted && angle <= 0) {
        items.add(list.substring(start, i).trim());
        start = i + 1;
      }
    }
    for (String s : items) {
      // Empty items, as from a trailing comma, are skipped.
      if (s.length() == 0)
        continue;
      MailRecipient m = new MailRecipient();
      int lt = s.lastIndexOf('<'), gt = s.lastIndexOf('>');
      // The name is the text before the last <...>, with quotes at its ends removed: "Doe, J"
      // <j@x> gives name Doe, J and address j@x. An item without brackets is taken whole as the
      // address.
      if (lt >= 0 && gt > lt) {
        m.setAddress(s.substring(lt + 1, gt).trim());
        m.setName(s.substring(0, lt).trim().replaceAll("^\"|\"$", ""));
      }
      else
        m.setAddress(s);
      m.setRecipientType(type);
      recipients.add(m);
    }
  }

  /**
   * A message date (RFC 822) in the local time zone, in the local medium format.
   */
  public String localizeDate(String date) throws EngineException {
    try {
      // Drops a trailing parenthesized comment such as (UTC) and collapses runs of whitespace
      // before the RFC 1123 parse.
      String d = date.trim().replaceAll("\\s*\\(.*\\)$", "").replaceAll("\\s+", " ");
      ZonedDateTime t = ZonedDateTime.parse(d, DateTimeFormatter.RFC_1123_DATE_TIME);
      return t.withZoneSameInstant(ZoneId.systemDefault())
          .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
    }
    catch (DateTimeParseException e) {
      throw new EngineException(e, 312, "Not a valid date: " + date);
    }
  }

  // ---------------------------------------------------------------- lifecycle

  public void doEvents() throws EngineException {
  }

  public void interrupt() throws EngineException {
    // Only fetch polls this flag, once per line read.
    interrupted = true;
  }

  public void reset() throws EngineException {
    // Closes any connection without QUIT, then restores every property and message field to its
    // default.
    drop();
    client = null;
    authMechanism = 0;
    mailPort = 110;
    maxLines = 0;
    messageNumber = 1;
    sslStartMode = SSL_NONE;
    timeout = 60;
    includeHeaders = false;
    localFile = localHost = mailServer = password = user = lastReply = messageUID = messageText = "";
    firewall = null;
    sslAcceptServerCert = sslCert = sslServerCert = null;
    messageStream = null;
    messageCount = messageSize = 0;
    totalSize = 0;
    message = new byte[0];
    headers.clear();
    recipients.clear();
    settings.clear();
  }

  public void dispose() throws EngineException {
    // Closes the connection without sending QUIT.
    drop();
  }

}
