/*
 * A call to get, post, put or delete runs request, which loops once per hop. Each hop opens a
 * connection through open, sets headers, connects and writes the body, then reads the status and
 * headers (storing cookies) and either follows a redirect or reads the body and hands an XML reply
 * to parseReply. The reply fields are cleared at the start of each request, while cookies and the
 * settings last until reset. The field current holds the connection of the hop in progress, so
 * interrupt and setConnected(false) on another thread can disconnect it.
 */
package PridaRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Engine of the Rest component. Requests go through the JDK's HTTP client (HttpURLConnection):
 * request headers, post data, authorization, cookies, an HTTP proxy or a firewall (tunnel or
 * SOCKS), redirects followed here under the FollowRedirects policy and the Redirect event, and a
 * server certificate check that fires SSLServerAuthentication. The reply's status, headers and
 * body are kept (or the body written to LocalFile); an XML reply is parsed by an XmlEngine, so
 * that Rest raises the same events and navigates by path as Xml does.
 */
public class RestEngine extends DocumentEngine {

  /**
   * setAuthScheme accepts 0 to 6. The unnamed values 1, 4 and 5 take the Authenticator path in
   * headers when User is set.
   */
  private static final int AUTH_BASIC = 0, AUTH_PROPRIETARY = 2, AUTH_NONE = 3, AUTH_OAUTH = 6;
  /**
   * At 0, the policy never follows a redirect, so only a Redirect listener that sets its flag to
   * true makes one followed.
   */
  private static final int FR_ALWAYS = 1, FR_SAME_SCHEME = 2;

  /**
   * Every event goes to owner. XML events raised while xml parses a reply reach owner through the
   * adapter built in the constructor.
   */
  private teltetix.Rest owner = null;
  private Object lock = null;
  private final XmlEngine xml;

  private String accept = "";
  private String authorization = "";
  private String contentType = "";
  private String from = "";
  private String HTTPMethod = "";
  private String ifModifiedSince = "";
  private String localFile = "";
  private String localHost = "";
  private String otherHeaders = "";
  private String password = "";
  private String referer = "";
  private String URL = "";
  private String user = "";
  private String XErrorPath = "";
  /**
   * timeout is in seconds. At 0, HttpURLConnection waits without limit when connecting and
   * reading.
   */
  private int authScheme = AUTH_BASIC;
  private int followRedirects = 0;
  private int timeout = 60;
  /**
   * A limit of 0 or less keeps the whole body. The limit applies only to a body kept in memory,
   * never to LocalFile.
   */
  private long transferredDataLimit = 0;
  private byte[] postData = null;
  private FirewallImpl firewall = null;
  private ProxyImpl proxy = null;
  private CertificateImpl SSLAcceptServerCert = null;
  private CertificateImpl SSLCert = null;
  private CertificateImpl SSLServerCert = null;

  /**
   * These fields describe the last reply, and request clears them before its first hop.
   */
  private String statusLine = "";
  private StringBuilder transferredHeaders = new StringBuilder();
  private byte[] transferredData = new byte[0];
  private List parsedHeaders = new ArrayList();
  private List cookies = new ArrayList();
  /**
   * This field is volatile, so interrupt running on another thread sees the connection of the hop
   * in progress.
   */
  private volatile HttpURLConnection current = null;
  private volatile boolean interrupted = false;
  /**
   * authHost is the host of the URL that a request starts with. Authorization is sent only while
   * redirects stay on this host.
   */
  private String authHost = "";
  /**
   * This map records the host that set each cookie without a Domain. It uses identity keys, so an
   * entry follows one cookie object and is removed when setCookie replaces that cookie. A cookie
   * added by addCookie has no entry.
   */
  private Map<Object, String> cookieHosts = new IdentityHashMap<Object, String>();
  /**
   * readBody sets this flag and parseReply reads it, to decide whether to parse LocalFile or
   * TransferredData.
   */
  private boolean bodyInFile = false;

  public RestEngine(teltetix.Rest owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
    // The adapter forwards each XML event to owner, except fireXML, which it drops.
    xml = new XmlEngine(new LicensedComponent() {
      public void fireCharacters(String text) { owner.fireCharacters(text); }
      public void fireComment(String text) { owner.fireComment(text); }
      public void fireEndElement(String ns, String el, String q, boolean e) { owner.fireEndElement(ns, el, q, e); }
      public void fireEndPrefixMapping(String prefix) { owner.fireEndPrefixMapping(prefix); }
      public void fireError(int code, String description) { owner.fireError(code, description); }
      public void fireEvalEntity(String entity, String[] value) { owner.fireEvalEntity(entity, value); }
      public void fireIgnorableWhitespace(String text) { owner.fireIgnorableWhitespace(text); }
      public void fireMeta(String text) { owner.fireMeta(text); }
      public void firePI(String text) { owner.firePI(text); }
      public void fireSpecialSection(String id, String text) { owner.fireSpecialSection(id, text); }
      public void fireStartElement(String ns, String el, String q, boolean e) { owner.fireStartElement(ns, el, q, e); }
      public void fireStartPrefixMapping(String prefix, String uri) { owner.fireStartPrefixMapping(prefix, uri); }
      public void fireXML(String text) { }
    }, lock);
  }

  public boolean isDesignTime() { return true; }
  public void setDesignTime(boolean v) { designMode = v; }

  public void handleError(EngineException e) {
    reportError(e);
  }

  /**
   * Null becomes "", so the string fields are never null and the length checks in request and
   * headers cannot fail.
   */
  private static String nz(String v) { return v == null ? "" : v; }

  public String getAccept() { return accept; }
  public void setAccept(String v) throws EngineException { accept = nz(v); }
  public String getAuthorization() { return authorization; }
  public void setAuthorization(String v) throws EngineException { authorization = nz(v); }
  public String getContentType() { return contentType; }
  public void setContentType(String v) throws EngineException { contentType = nz(v); }
  public String getFrom() { return from; }
  public void setFrom(String v) throws EngineException { from = nz(v); }
  public String getHTTPMethod() { return HTTPMethod; }
  public void setHTTPMethod(String v) throws EngineException { HTTPMethod = nz(v); }
  public String getIfModifiedSince() { return ifModifiedSince; }
  public void setIfModifiedSince(String v) throws EngineException { ifModifiedSince = nz(v); }
  public String getLocalFile() { return localFile; }
  public void setLocalFile(String v) throws EngineException { localFile = nz(v); }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = nz(v); }
  public String getOtherHeaders() { return otherHeaders; }
  public void setOtherHeaders(String v) throws EngineException { otherHeaders = nz(v); }
  public String getPassword() { return password; }
  public void setPassword(String v) throws EngineException { password = nz(v); }
  public String getReferer() { return referer; }
  public void setReferer(String v) throws EngineException { referer = nz(v); }
  public String getURL() { return URL; }
  public void setURL(String v) throws EngineException { URL = nz(v); }
  public String getUser() { return user; }
  public void setUser(String v) throws EngineException { user = nz(v); }
  public String getXErrorPath() { return XErrorPath; }
  public void setXErrorPath(String v) throws EngineException { XErrorPath = nz(v); }

  public int getAuthScheme() { return authScheme; }
  public void setAuthScheme(int v) throws EngineException {
    if (v < 0 || v > 6)
      throw new EngineException(2, "Invalid AuthScheme: " + v);
    authScheme = v;
  }
  public int getFollowRedirects() { return followRedirects; }
  public void setFollowRedirects(int v) throws EngineException {
    if (v < 0 || v > 2)
      throw new EngineException(2, "Invalid FollowRedirects: " + v);
    followRedirects = v;
  }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException {
    if (v < 0)
      throw new EngineException(2, "Invalid Timeout: " + v);
    timeout = v;
  }
  public long getTransferredDataLimit() { return transferredDataLimit; }
  public void setTransferredDataLimit(long v) throws EngineException { transferredDataLimit = v; }
  public byte[] getPostData() { return postData; }
  public void setPostData(byte[] v) throws EngineException { postData = v; }

  public FirewallImpl getFirewall() { return firewall; }
  public void setFirewall(FirewallImpl v) throws EngineException { firewall = v; }
  public ProxyImpl getProxy() { return proxy; }
  public void setProxy(ProxyImpl v) throws EngineException { proxy = v; }
  public CertificateImpl getSSLAcceptServerCert() { return SSLAcceptServerCert; }
  public void setSSLAcceptServerCert(CertificateImpl v) throws EngineException { SSLAcceptServerCert = v; }
  public CertificateImpl getSSLCert() { return SSLCert; }
  public void setSSLCert(CertificateImpl v) throws EngineException { SSLCert = v; }
  public CertificateImpl getSSLServerCert() { return SSLServerCert; }

  public boolean isConnected() { return current != null; }

  /**
   * A connection lasts one request; false closes the one in progress.
   */
  public void setConnected(boolean v) throws EngineException {
    // Passing true always throws. Passing false disconnects the hop in progress, if there is one.
    if (v)
      throw new EngineException(2, "A connection is opened by get, post, put or delete.");
    if (current != null)
      current.disconnect();
  }

  public boolean isIdle() { return current == null; }

  public String getCharset() {
    return settings.value("charset", "UTF-8");
  }

  public String getStatusLine() { return statusLine; }
  public String getTransferredHeaders() { return transferredHeaders.toString(); }
  public byte[] getTransferredData() { return transferredData; }
  public List getParsedHeaders() { return parsedHeaders; }
  public List getCookies() { return cookies; }

  public void addCookie(String name, String value) throws EngineException {
    cookies.add(new HTTPCookieData(name, value));
  }

  // ---------------------------------------------------------------- the reply as XML

  public String getXPath() { return xml.getXPath(); }
  public void setXPath(String v) throws EngineException { xml.setXPath(v); }
  public boolean hasXPath(String v) throws EngineException { return xml.hasXPath(v); }
  public String attr(String name) throws EngineException { return xml.getAttr(name); }
  public String getXElement() { return xml.getXElement(); }
  public String getXNamespace() { return xml.getXNamespace(); }
  public String getXPrefix() { return xml.getXPrefix(); }
  public String getXParent() { return xml.getXParent(); }
  public String getXSubTree() { return xml.getXSubTree(); }
  public String getXText() { return xml.getXText(); }
  public List getXAttributes() { return xml.getAttributesRaw(); }
  public List getXChildren() { return xml.getChildrenRaw(); }
  public List getNamespaces() { return xml.getNamespacesRaw(); }

  // ---------------------------------------------------------------- requests

  public void get(String url) throws EngineException { request("GET", url, false); }
  public void post(String url) throws EngineException { request("POST", url, true); }
  public void put(String url) throws EngineException { request("PUT", url, true); }
  public void delete(String url) throws EngineException { request("DELETE", url, false); }

  /**
   * One request (HTTPMethod, when set, stands for the method of the call), then the redirects
   * that the policy or the Redirect event accept. A status of 400 or more is an error whose code
   * is the status.
   */
  private void request(String method, String url, boolean withBody) throws EngineException {
    // An empty or null url keeps the URL of the previous call.
    if (url != null && url.length() > 0)
      URL = url;
    if (URL.length() == 0)
      throw new EngineException(2, "No URL given.");
    // HTTPMethod replaces only the verb. Whether a body is sent still follows the call, so get
    // with HTTPMethod "POST" sends no body.
    if (HTTPMethod.length() > 0)
      method = HTTPMethod;
    interrupted = false;
    statusLine = "";
    transferredHeaders.setLength(0);
    transferredData = new byte[0];
    parsedHeaders.clear();
    xml.reset();
    try {
      // authHost is taken once here, from the starting URL, and redirects do not change it.
      authHost = new URL(URL).getHost();
      for (int hops = 0;; hops++) {
        URL u = new URL(URL);
        HttpURLConnection c = open(u);
        current = c;
        try {
          c.setRequestMethod(method);
          // The JDK must not follow redirects itself, so that the policy, the Redirect event and
          // the hop count apply and headers and cookies are rebuilt for each new URL.
          c.setInstanceFollowRedirects(false);
          // Seconds become milliseconds, so 60 gives 60000.
          c.setConnectTimeout(timeout * 1000);
          c.setReadTimeout(timeout * 1000);
          headers(c, u, withBody);
          c.setDoOutput(withBody);
          owner.fireLog(1, method + " " + URL, "Info");
          c.connect();
          // getPort returns -1 when the URL names no port, so an https URL without a port reports
          // 443.
          owner.fireConnected(0, "Connected to " + u.getHost() + ":" + (u.getPort() < 0 ? u.getDefaultPort() : u.getPort()));
          if (withBody) {
            // When PostData is null, an empty body is sent.
            byte[] body = postData == null ? new byte[0] : postData;
            owner.fireStartTransfer(0);
            try (OutputStream out = c.getOutputStream()) {
              out.write(body);
            }
            owner.fireTransfer(0, body.length, 100, body);
            owner.fireEndTransfer(0);
          }
          // HttpURLConnection returns -1 when the reply is not valid HTTP.
          int code = c.getResponseCode();
          if (code < 0)
            throw new EngineException(3, "The reply is not HTTP.");
          readHeaders(c, u, code);
          String location = c.getHeaderField("Location");
          // A 3xx reply without Location, such as 304, is not a redirect and is read as the final
          // reply.
          if (code >= 300 && code < 400 && location != null) {
            URL next = new URL(u, location);
            // The flag is an array so that the Redirect listener can change it. For example, at
            // FR_SAME_SCHEME a move from http to https starts as false, and the listener may set
            // it to true.
            boolean[] ok = { followRedirects == FR_ALWAYS
                || (followRedirects == FR_SAME_SCHEME && next.getProtocol().equals(u.getProtocol())) };
            owner.fireRedirect(next.toString(), ok);
            if (ok[0]) {
              // hops is 0 on the first reply, so redirects at hops 0 to 19 are followed, which
              // makes 20 in all. A 21st redirect reply throws.
              if (hops >= 20)
                throw new EngineException(4, "Too many redirects.");
              // With skip set, the redirect's body is read and dropped, so TransferredData ends up
              // holding only the final reply.
              readBody(c, code, true);
              URL = next.toString();
              // A 303 always turns into a GET without a body, and a 301 or 302 does so only after
              // a POST. A 307 or 308 keeps the method and the body, and so does a PUT that gets a
              // 302.
              if (code == 303 || ((code == 301 || code == 302) && method.equals("POST"))) {
                method = "GET";
                withBody = false;
              }
              continue;
            }
          }
          // The body of an error reply is read before the exception, so TransferredData holds the
          // server's error text.
          readBody(c, code, false);
          // The status becomes the error code, so a 404 raises an EngineException with code 404.
          if (code >= 400)
            throw new EngineException(code, "HTTP error: " + statusLine);
          // An unfollowed redirect also reaches this line and is parsed if it is XML.
          parseReply(c);
          return;
        }
        finally {
          // This finally runs once per hop, including after a followed redirect and after a
          // failure, so there is one Disconnected event for each Connected event.
          current = null;
          owner.fireDisconnected(0, "Disconnected");
        }
      }
    }
    catch (IOException e) {
      // interrupt disconnects the connection, which makes the blocked read throw IOException. The
      // interrupted flag tells that case (code 5) apart from a network failure (code 6).
      if (interrupted)
        throw new EngineException(e, 5, "Interrupted.");
      throw new EngineException(e, 6, "HTTP request failed: " + e);
    }
  }

  /**
   * The connection, through the proxy or the firewall when one is set, and for HTTPS with the
   * client certificate and the server certificate check.
   */
  private HttpURLConnection open(URL u) throws IOException, EngineException {
    // A proxy with a server comes first. Next comes a firewall of type 1 with a host, used as an
    // HTTP proxy. Any other firewall uses whatever toSocksProxy returns, and with neither set the
    // connection is direct.
    java.net.Proxy p = java.net.Proxy.NO_PROXY;
    if (proxy != null && proxy.getServer().length() > 0)
      p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxy.getServer(), proxy.getPort()));
    else if (firewall != null && firewall.getFirewallType() == 1 && firewall.getHost().length() > 0)
      p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(firewall.getHost(), firewall.getPort()));
    else if (firewall != null)
      p = firewall.toSocksProxy();
    HttpURLConnection c = (HttpURLConnection) u.openConnection(p);
    if (c instanceof HttpsURLConnection) {
      try {
        SSLContext ctx = SSLContext.getInstance("TLS");
        // A new TLS context is made for each connection. Its only trust manager is ServerCheck,
        // and SSLCert supplies the key managers for a client certificate.
        ctx.init(SSLCert != null ? SSLCert.getKeyManagers() : null, new TrustManager[] { new ServerCheck() }, null);
        ((HttpsURLConnection) c).setSSLSocketFactory(ctx.getSocketFactory());
      }
      catch (java.security.GeneralSecurityException e) {
        throw new EngineException(e, 7, "Cannot set up SSL: " + e.getMessage());
      }
    }
    return c;
  }

  private static String basic(String user, String password) {
    // User "a" with password "b" gives "Basic YTpi".
    return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  private void headers(HttpURLConnection c, URL u, boolean withBody) {
    if (accept.length() > 0)
      c.setRequestProperty("Accept", accept);
    // Content-Type is sent only on a request that has a body.
    if (withBody && contentType.length() > 0)
      c.setRequestProperty("Content-Type", contentType);
    if (from.length() > 0)
      c.setRequestProperty("From", from);
    if (referer.length() > 0)
      c.setRequestProperty("Referer", referer);
    if (ifModifiedSince.length() > 0)
      c.setRequestProperty("If-Modified-Since", ifModifiedSince);
    // At OAuth, Authorization "abc" is sent as "Bearer abc". At Basic, an empty Authorization is
    // built from User and Password instead.
    String auth = authorization;
    if (authScheme == AUTH_OAUTH && auth.length() > 0 && !auth.startsWith("Bearer "))
      auth = "Bearer " + auth;
    else if (authScheme == AUTH_BASIC && auth.length() == 0 && user.length() > 0)
      auth = basic(user, password);
    // After a redirect to another host, no credentials are sent.
    boolean sameHost = u.getHost().equalsIgnoreCase(authHost);
    // Credentials take one of two paths: an explicit or built Authorization header, or else an
    // Authenticator that answers the server's challenge. The proprietary scheme has only the first
    // path.
    if (sameHost && authScheme != AUTH_NONE && auth.length() > 0)
      c.setRequestProperty("Authorization", auth);
    else if (sameHost && authScheme != AUTH_NONE && authScheme != AUTH_PROPRIETARY && user.length() > 0) {
      // Digest, NTLM and Negotiate answer the server's challenge.
      c.setAuthenticator(new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          // The Authenticator answers only server challenges. It returns null for a proxy
          // challenge, which this header sets on its own.
          return getRequestorType() == RequestorType.SERVER
              ? new PasswordAuthentication(user, password.toCharArray()) : null;
        }
      });
    }
    // Proxy credentials always go as Basic, whatever authScheme says.
    if (proxy != null && proxy.getServer().length() > 0 && proxy.getUser().length() > 0)
      c.setRequestProperty("Proxy-Authorization", basic(proxy.getUser(), proxy.getPassword()));
    StringBuilder cookie = new StringBuilder();
    for (Object o : cookies) {
      HTTPCookieData k = (HTTPCookieData) o;
      // A leading dot is dropped, so a cookie with domain ".b.c" matches both "b.c" and "a.b.c".
      String d = k.getDomain().startsWith(".") ? k.getDomain().substring(1) : k.getDomain();
      String h = u.getHost().toLowerCase(), origin = cookieHosts.get(k), ld = d.toLowerCase();
      // A cookie is sent when all three tests pass. Without a domain, it goes to the host that set
      // it, or to any host when it came from addCookie. A secure cookie goes only over https. When
      // a path is set, the URL path must start with it.
      if ((d.length() == 0 ? origin == null || h.equals(origin) : h.equals(ld) || h.endsWith("." + ld))
          && (!k.getSecure() || u.getProtocol().equals("https"))
          && (k.getPath().length() == 0 || nz(u.getPath()).startsWith(k.getPath())))
        cookie.append(cookie.length() > 0 ? "; " : "").append(k.getName()).append('=').append(k.getValue());
    }
    if (cookie.length() > 0)
      c.setRequestProperty("Cookie", cookie.toString());
    // OtherHeaders holds one "Name: value" per line, split at the first colon. A line without a
    // colon, or one that starts with a colon, is skipped. These headers are set last, so they
    // replace any header of the same name set above.
    for (String line : otherHeaders.split("\r?\n")) {
      int i = line.indexOf(':');
      if (i > 0)
        c.setRequestProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
    }
  }

  private void readHeaders(HttpURLConnection c, URL u, int code) throws EngineException {
    // HttpURLConnection gives the status line as header field 0. For "HTTP/1.1 404 Not Found", the
    // event gets "HTTP/1.1", 404 and "Not Found".
    statusLine = nz(c.getHeaderField(0));
    String[] s = statusLine.split(" ", 3);
    owner.fireStatus(s[0], code, s.length > 2 ? s[2] : "");
    // The loop stops at the first index with no value. Entries with a null key are skipped.
    for (int i = 1; c.getHeaderField(i) != null; i++) {
      String field = c.getHeaderFieldKey(i), value = c.getHeaderField(i);
      if (field == null)
        continue;
      transferredHeaders.append(field).append(": ").append(value).append("\r\n");
      parsedHeaders.add(new HeaderData(field, value));
      owner.fireHeader(field, value);
      // Each Set-Cookie header is stored in the order it arrives, so a later one with the same
      // name replaces an earlier one.
      if (field.equalsIgnoreCase("Set-Cookie"))
        setCookie(value, u);
    }
  }

  /**
   * A Set-Cookie header: the cookie replaces one of the same name and is sent from then on.
   */
  private void setCookie(String header, URL u) throws EngineException {
    // A header that parse cannot read is ignored, without any event.
    HTTPCookieData k = HTTPCookieData.parse(header);
    if (k == null)
      return;
    owner.fireSetCookie(k.getName(), k.getValue(), k.getExpiration(), k.getDomain(), k.getPath(), k.getSecure());
    // i-- checks the same index again after a removal. Every cookie with the same name is removed,
    // whatever its domain or path, and so is its host entry.
    for (int i = 0; i < cookies.size(); i++)
      if (((HTTPCookieData) cookies.get(i)).getName().equals(k.getName()))
        cookieHosts.remove(cookies.remove(i--));
    if (k.getDomain().length() == 0)
      cookieHosts.put(k, u.getHost().toLowerCase());
    cookies.add(k);
  }

  /**
   * The body with Transfer events: into TransferredData (up to TransferredDataLimit when it is
   * not 0), or into LocalFile for a successful reply. A skipped body (a followed redirect) is
   * only drained.
   */
  private void readBody(HttpURLConnection c, int code, boolean skip) throws IOException, EngineException {
    // For a status of 400 or more, the body comes from the error stream. That stream can be null,
    // and then nothing is read and bodyInFile stays false.
    InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
    bodyInFile = false;
    if (in == null)
      return;
    // Only a reply below 300 that is not skipped goes to LocalFile. Error bodies and unfollowed
    // redirects go to memory.
    boolean toFile = !skip && code < 300 && localFile.length() > 0;
    bodyInFile = toFile;
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    // Both streams close here, so LocalFile is complete before parseReply opens it.
    try (InputStream i = in; OutputStream out = toFile ? new FileOutputStream(localFile) : data) {
      // getContentLengthLong returns -1 when the length is unknown, and the percentage then stays
      // 0.
      long length = c.getContentLengthLong(), total = 0;
      byte[] buf = new byte[8192];
      owner.fireStartTransfer(1);
      for (int n; (n = i.read(buf)) > 0;) {
        if (interrupted)
          throw new EngineException(5, "Interrupted.");
        if (skip)
          continue;
        total += n;
        // With a limit of 10000, after one chunk of 8192 the second keeps min(8192, 1808) = 1808,
        // and the chunks after that keep 0. Reading goes on to the end either way.
        int keep = toFile || transferredDataLimit <= 0 ? n : (int) Math.max(0, Math.min(n, transferredDataLimit - data.size()));
        out.write(buf, 0, keep);
        // The Transfer event carries the whole chunk, even when the limit kept less of it. For
        // example, 4096 of 16384 bytes gives 25 percent.
        owner.fireTransfer(1, total, length > 0 ? (int) (total * 100 / length) : 0, Arrays.copyOf(buf, n));
      }
      owner.fireEndTransfer(1);
    }
    // When the body went to a file, TransferredData stays the empty array set by request.
    if (!toFile)
      transferredData = data.toByteArray();
  }

  /**
   * An XML reply (by its content type, or by its first character when it has none) raises the
   * XML events and, with BuildDOM, is navigated by path. A reply that has the element named by
   * XErrorPath is an error carrying that element's text.
   */
  private void parseReply(HttpURLConnection c) throws EngineException {
    String type = nz(c.getContentType()).toLowerCase();
    boolean file = bodyInFile;
    // Only the first 64 bytes are decoded for the check. Content that is neither XML by content
    // type nor starts with "<" is not parsed. A reply in LocalFile with no content type is never
    // checked this way.
    String start = new String(transferredData, 0, Math.min(transferredData.length, 64), StandardCharsets.UTF_8).trim();
    if (!type.contains("xml") && !(type.length() == 0 && !file && start.startsWith("<")))
      return;
    // The parse uses this engine's BuildDOM and Validate settings.
    xml.setBuildDOM(buildDOM);
    xml.setValidate(validate);
    if (file)
      xml.setInputFile(localFile);
    else
      xml.setInputStream(new ByteArrayInputStream(transferredData));
    xml.parse();
    // The input is cleared after the parse, so the XmlEngine does not keep the stream or the file
    // name.
    xml.setInputStream(null);
    xml.setInputFile("");
    // The current XPath is saved and restored around the lookup, so after the code 8 error,
    // navigation still starts where it was.
    if (XErrorPath.length() > 0 && xml.hasXPath(XErrorPath)) {
      String path = xml.getXPath();
      xml.setXPath(XErrorPath);
      String text = xml.getXText();
      xml.setXPath(path);
      throw new EngineException(8, "Error in reply: " + text);
    }
  }

  /**
   * Fires SSLServerAuthentication with the outcome of the usual check (host name included); the
   * listener, or SSLAcceptServerCert matching the certificate, may accept a certificate that the
   * check refused.
   */
  private class ServerCheck extends X509ExtendedTrustManager {
    /**
     * std is the last X509ExtendedTrustManager from the default factory. init with a null KeyStore
     * gives that factory the platform's default trust store.
     */
    private X509ExtendedTrustManager std;

    ServerCheck() throws java.security.GeneralSecurityException {
      TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      f.init((KeyStore) null);
      for (TrustManager t : f.getTrustManagers())
        if (t instanceof X509ExtendedTrustManager)
          std = (X509ExtendedTrustManager) t;
    }

    private void check(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      String status = "OK";
      try {
        std.checkServerTrusted(chain, authType, socket);
      }
      catch (CertificateException e) {
        // A refusal from the usual check becomes the status text, not a failure, so the listener
        // can still accept the certificate.
        status = e.getMessage();
      }
      // SSLServerCert is set before the decision, so it holds the server's certificate even when
      // the handshake is refused.
      SSLServerCert = new CertificateImpl(chain[0]);
      byte[] encoded = chain[0].getEncoded();
      // SSLAcceptServerCert matches only when its encoding is byte-for-byte equal to the server
      // certificate's encoding.
      boolean[] ok = { status.equals("OK") || (SSLAcceptServerCert != null
          && Arrays.equals(encoded, SSLAcceptServerCert.getEncoded())) };
      owner.fireSSLServerAuthentication(encoded, chain[0].getSubjectX500Principal().getName(),
          chain[0].getIssuerX500Principal().getName(), status, ok);
      if (!ok[0])
        throw new CertificateException("The server certificate was not accepted: " + status);
      owner.fireSSLStatus("Server certificate accepted: " + chain[0].getSubjectX500Principal().getName());
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      check(chain, authType, socket);
    }
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      check(chain, authType, null);
    }
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      // The SSLEngine form has no socket, so check receives null.
      check(chain, authType, null);
    }
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      // This manager serves only the client side of a connection, so each client check refuses.
      throw new CertificateException("Not a server.");
    }
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      throw new CertificateException("Not a server.");
    }
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      throw new CertificateException("Not a server.");
    }
    public X509Certificate[] getAcceptedIssuers() {
      return std.getAcceptedIssuers();
    }
  }

  public void doEvents() throws EngineException {
    // doEvents only yields the thread. Events are fired on the thread that runs the request.
    Thread.yield();
  }

  public void interrupt() throws EngineException {
    // The flag is set before the disconnect, so the IOException that follows is reported as code
    // 5, and readBody stops at its next chunk.
    interrupted = true;
    HttpURLConnection c = current;
    if (c != null)
      c.disconnect();
  }

  public void reset() throws EngineException {
    // reset interrupts first, so no request in progress writes reply fields after they are
    // cleared. It then restores every setting to its initial value and clears the cookies,
    // including their host entries.
    interrupt();
    resetDocumentState();
    xml.reset();
    accept = authorization = contentType = from = HTTPMethod = ifModifiedSince = localFile = "";
    localHost = otherHeaders = password = referer = URL = user = XErrorPath = statusLine = "";
    authScheme = AUTH_BASIC;
    followRedirects = 0;
    timeout = 60;
    transferredDataLimit = 0;
    postData = null;
    firewall = null;
    proxy = null;
    SSLAcceptServerCert = SSLCert = SSLServerCert = null;
    transferredHeaders.setLength(0);
    transferredData = new byte[0];
    parsedHeaders.clear();
    cookies.clear();
    cookieHosts.clear();
  }

  public void dispose() throws EngineException {
    // dispose interrupts first, so a request in progress stops before super.dispose runs.
    interrupt();
    super.dispose();
  }

}
