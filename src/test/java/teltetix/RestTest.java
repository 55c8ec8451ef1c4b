/*
 * Exercises Rest against a JDK HttpServer that starts on a free loopback port before each test and
 * stops after it. One handler, handle, serves every test. It branches on the request path, or on
 * an absolute request URI, which marks a proxied request, and reflects the method, headers and
 * body back so that assertions can see what the component sent. digestOk checks the Digest answer
 * on /digest, and text decodes the component's transferred data. The HTTPS test reuses the same
 * handler on its own HttpsServer, which it stops itself.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rest behind the license gate against the JDK's HTTP server on 127.0.0.1, whose handler builds
 * each reply from the request: an XML reply read by path, bodies echoed for POST and PUT, DELETE,
 * redirects under the policy and the Redirect event, a 404 as the component's error, and the
 * request headers, authorization and cookies that the server receives, and the check of an
 * HTTPS server's certificate.
 */
class RestTest {

  /**
   * JUnit injects a fresh directory for each test; only the LocalFile step writes into it.
   */
  @TempDir
  Path dir;

  private HttpServer server;
  private String base;

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the system choose a free port, and base is then built from the port actually
    // bound, so parallel runs do not collide.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The root context routes every path to handle, including unknown ones, which fall through to
    // the 404 branch.
    server.createContext("/", this::handle);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterEach
  void stop() {
    // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
    server.stop(0);
  }

  private void handle(HttpExchange x) throws java.io.IOException {
    // query is the raw query string, so /item?42 gives "42"; it is null when the URI has none, and
    // the /item branch relies on one being present.
    String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery();
    // The body is read in full before any reply. The /headers branch puts its length into the
    // cookie value, so a GET without a body yields session=s0.
    byte[] in = x.getRequestBody().readAllBytes();
    String type = "text/plain", body;
    int code = 200;
    // A client going through a proxy sends the whole URL in the request line, so an absolute
    // request URI marks the proxied case; the reply echoes that URL and the Proxy-Authorization
    // header.
    if (x.getRequestURI().isAbsolute()) {
      body = "proxied " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Proxy-Authorization");
    }
    else if (path.equals("/digest")) {
      String auth = x.getRequestHeaders().getFirst("Authorization");
      // A missing header or a wrong answer gets a 401 with a fixed realm test and nonce n0, and
      // digestOk uses these same values when it checks the retry.
      if (auth == null || !digestOk(auth, x.getRequestMethod())) {
        x.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"test\", nonce=\"n0\", qop=\"auth\"");
        code = 401;
      }
      // The body reads "digest true" only when the code stayed 200.
      body = "digest " + (code == 200);
    }
    else if (path.equals("/item")) {
      type = "application/xml";
      // The id and the text both come from the query. The query bad adds an error element, which
      // the XErrorPath test expects to turn into an exception ending in "refused"; any other query
      // adds an empty more element instead.
      body = "<?xml version=\"1.0\"?><reply><item id=\"" + query + "\">value of " + query
          + "</item>" + (query.equals("bad") ? "<error>refused</error>" : "<more/>") + "</reply>";
    }
    else if (path.equals("/echo")) {
      // The reply is the method, the Content-Type, and the body decoded as UTF-8, joined by
      // spaces. The Content-Type reads "null" when absent, as on a GET after a redirect.
      body = x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
          + new String(in, StandardCharsets.UTF_8);
    }
    else if (path.equals("/headers")) {
      x.getResponseHeaders().add("Set-Cookie", "session=s" + in.length + "; Path=/; HttpOnly");
      body = "auth=" + x.getRequestHeaders().getFirst("Authorization") + " cookie="
          + x.getRequestHeaders().getFirst("Cookie") + " x=" + x.getRequestHeaders().getFirst("X-Test");
    }
    else if (path.equals("/old")) {
      // A relative Location resolves against the same host and port, so it points to /echo on this
      // server.
      x.getResponseHeaders().add("Location", "/echo");
      code = 302;
      body = "moved";
    }
    else if (path.equals("/away")) {
      x.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/headers");
      code = 302;
      body = "moved";
    }
    else if (path.equals("/gone") && x.getRequestMethod().equals("DELETE")) {
      // A length of -1 sends no body, as a 204 requires. The early return skips the Content-Type
      // and the body write below.
      x.sendResponseHeaders(204, -1);
      x.close();
      return;
    }
    else {
      code = 404;
      body = "no " + path;
    }
    // The length passed to sendResponseHeaders is counted in encoded bytes, not characters,
    // because it must match exactly what is written next.
    byte[] out = body.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().add("Content-Type", type);
    x.sendResponseHeaders(code, out.length);
    x.getResponseBody().write(out);
    x.close();
  }

  private static String md5(String s) throws Exception {
    // Yields lowercase hex, and the Digest response field is compared against it as text.
    return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * The Digest answer (RFC 7616, qop auth) for user ann, password pw.
   */
  private static boolean digestOk(String auth, String method) {
    java.util.Map<String, String> f = new java.util.HashMap<String, String>();
    // Collects each name=value pair, quoted or bare. A value ends at the first quote or comma.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(auth);
    while (m.find())
      f.put(m.group(1), m.group(2));
    try {
      // Hashes the user, realm test and password pw, then combines that hash with nonce n0, nc,
      // cnonce, qop auth, and a hash of the method and uri. The result is compared with response,
      // so a missing field enters as the text "null" and the check fails.
      return auth.startsWith("Digest ") && md5(md5("ann:test:pw") + ":n0:" + f.get("nc") + ":" + f.get("cnonce")
          + ":auth:" + md5(method + ":" + f.get("uri"))).equals(f.get("response"));
    }
    catch (Exception e) {
      // Any exception during hashing counts as a failed check, so the handler answers 401.
      return false;
    }
  }

  private static String text(Rest rest) {
    // Decodes as UTF-8, the same charset the handler encodes with.
    return new String(rest.getTransferredData(), StandardCharsets.UTF_8);
  }

  @Test
  void getXmlReplyAndReadByPath() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    List<String> ev = new ArrayList<String>();
    rest.addRestEventListener(new DefaultRestEventListener() {
      // The listener records status, element starts and text in arrival order, so the list checks
      // both the content and the sequence of events.
      public void status(RestStatusEvent e) { ev.add(e.HTTPVersion + " " + e.statusCode); }
      public void startElement(RestStartElementEvent e) { ev.add("<" + e.element); }
      public void characters(RestCharactersEvent e) { ev.add(e.text); }
    });
    rest.get(base + "/item?42");
    // reply and more carry no text of their own, so no characters event follows them; only item's
    // text appears.
    assertEquals(List.of("HTTP/1.1 200", "<reply", "<item", "value of 42", "<more"), ev);
    assertEquals("HTTP/1.1 200 OK", rest.getStatusLine());
    rest.setXPath("/reply/item");
    assertEquals("value of 42", rest.getXText());
    assertEquals("42", rest.attr("id"));
    assertEquals("reply", rest.getXParent());
    rest.setXPath("..");
    // Moving ".." from /reply/item lands on reply, whose two children are item and more.
    assertEquals(2, rest.getXChildren().size());
    // The JDK server's Headers class writes names with only the first letter capitalised, hence
    // "Content-type".
    assertTrue(rest.getTransferredHeaders().contains("Content-type: application/xml"));

    // The element named by XErrorPath, when the reply has it, makes the reply an error.
    rest.setXErrorPath("/reply/error");
    // A reply without the error element still succeeds while XErrorPath is set.
    rest.get(base + "/item?7");
    TelteTixException e = assertThrows(TelteTixException.class, () -> rest.get(base + "/item?bad"));
    assertTrue(e.getMessage().endsWith("refused"), e.getMessage());

    // With LocalFile the body goes to the file, which is parsed from there.
    Path file = dir.resolve("reply.xml");
    rest.setLocalFile(file.toString());
    rest.get(base + "/item?9");
    // With LocalFile set, TransferredData stays empty because the body goes to the file instead.
    assertEquals(0, rest.getTransferredData().length);
    assertTrue(Files.readString(file).contains("value of 9"));
    rest.setXPath("/reply/item");
    // The XPath lookups now read the document parsed from the file.
    assertEquals("value of 9", rest.getXText());
  }

  @Test
  void postAndPutEchoTheBody() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    // The same ContentType goes with both the POST and the later PUT, as both echoed replies show.
    rest.setContentType("application/json");
    rest.setPostData("{\"a\":1}");
    rest.post(base + "/echo");
    assertEquals("POST application/json {\"a\":1}", text(rest));
    // The echo reply is plain text, so no XML path exists in it.
    assertFalse(rest.hasXPath("/reply"));
    rest.setPostData("put body");
    rest.put(base + "/echo");
    assertEquals("PUT application/json put body", text(rest));
  }

  @Test
  void deleteAndNotFound() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    rest.delete(base + "/gone");
    // The handler's 204 branch sends no body and returns early.
    assertEquals("HTTP/1.1 204 No Content", rest.getStatusLine());
    // The 404 is raised with the status as its code, yet the reply body is still kept in
    // TransferredData.
    TelteTixException e = assertThrows(TelteTixException.class, () -> rest.get(base + "/missing"));
    assertEquals(404, e.getCode());
    assertTrue(e.getMessage().contains("404 Not Found"));
    assertEquals("no /missing", text(rest));
  }

  @Test
  void redirectsFollowPolicyAndEvent() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    List<String> seen = new ArrayList<String>();
    // A one-element array lets the anonymous listener read a flag that the test changes later.
    boolean[] refuse = { false };
    rest.addRestEventListener(new DefaultRestEventListener() {
      public void redirect(RestRedirectEvent e) {
        seen.add(e.location + " " + e.accept);
        if (refuse[0])
          e.accept = false;
      }
    });
    // frNever (the default): the 302 is the reply.
    rest.get(base + "/old");
    // Under frNever the Redirect event still fires, offering accept as false (the first entry of
    // seen), and the 302 body is kept as the reply.
    assertEquals("moved", text(rest));
    rest.setFollowRedirects(Rest.frAlways);
    rest.setPostData("data");
    // The empty body and the "null" Content-Type in the echo show that the follow-up was a GET
    // without the POST data.
    rest.post(base + "/old");
    // A 302 after POST is followed with GET.
    assertEquals("GET null ", text(rest));
    // getURL reports the final location after the redirect was followed.
    assertEquals(base + "/echo", rest.getURL());
    refuse[0] = true;
    // The listener now sets accept to false, so the 302 is kept as the reply even though the
    // policy says to follow.
    rest.get(base + "/old");
    assertEquals("moved", text(rest));
    // Three events were offered: false under frNever, true when followed, and true again in the
    // refused case, because the listener changed accept only after recording it.
    assertEquals(List.of(base + "/echo false", base + "/echo true", base + "/echo true"), seen);
  }

  @Test
  void headersAuthorizationAndCookies() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    List<String> cookies = new ArrayList<String>();
    rest.addRestEventListener(new DefaultRestEventListener() {
      public void setCookie(RestSetCookieEvent e) { cookies.add(e.name + "=" + e.value + " " + e.path); }
    });
    rest.setUser("ann");
    rest.setPassword("pw");
    // OtherHeaders takes raw header lines, each ending in CRLF.
    rest.setOtherHeaders("X-Test: one\r\n");
    rest.addCookie("lang", "en");
    rest.get(base + "/headers");
    // User and Password produce Basic authorization by default, and the cookie added with
    // addCookie is sent alone on this first request.
    assertEquals("auth=Basic YW5uOnB3 cookie=lang=en x=one", text(rest));
    // The Set-Cookie in the reply raises setCookie with name, value and path; the value is s0
    // because the GET carried no body.
    assertEquals(List.of("session=s0 /"), cookies);
    // The cookie that the server set goes back with the next request.
    rest.setAuthScheme(Rest.authOAuth);
    rest.setAuthorization("token");
    rest.get(base + "/headers");
    assertEquals("auth=Bearer token cookie=lang=en; session=s0 x=one", text(rest));
    // Two cookies are now stored: lang and session.
    assertEquals(2, rest.getCookies().size());
  }

  @Test
  void redirectToAnotherHostSendsNeitherAuthorizationNorHostCookies() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    rest.setUser("ann");
    rest.setPassword("pw");
    // This first request stores the session cookie set by 127.0.0.1.
    rest.get(base + "/headers");
    rest.setFollowRedirects(Rest.frAlways);
    rest.get(base + "/away");
    // The redirect goes to localhost, a different host name, and both auth and cookie arrive as
    // null. x is null only because this test sets no OtherHeaders.
    assertEquals("auth=null cookie=null x=null", text(rest));
  }

  @Test
  void digestAuthorizationAndProxy() throws Exception {
    Rest rest = LicenseGate.pass(new Rest());
    rest.setUser("ann");
    rest.setPassword("pw");
    rest.setAuthScheme(Rest.authDigest);
    // One get yields "digest true": the first request draws the 401 challenge and the component's
    // answer to it passes digestOk.
    rest.get(base + "/digest");
    assertEquals("digest true", text(rest));
    rest.setPassword("wrong");
    // With a wrong password the answer fails, and the 401 surfaces as the exception's code.
    assertEquals(401, assertThrows(TelteTixException.class, () -> rest.get(base + "/digest")).getCode());
    // Through the proxy, the request names the whole URL.
    Proxy p = new Proxy("127.0.0.1", server.getAddress().getPort());
    p.setUser("pu");
    p.setPassword("pp");
    rest.setProxy(p);
    rest.get("http://example.test/x");
    // The proxy credentials go in Proxy-Authorization as Basic, even though authDigest is still
    // the scheme set for the server.
    assertEquals("proxied http://example.test/x Basic cHU6cHA=", text(rest));
  }

  @Test
  void untrustedServerCertificateNeedsAcceptance() throws Exception {
    // The key store supplies the certificate under the alias server; the password passed to
    // kmf.init below must match the store's.
    KeyStore ks = FtpTestServer.keyStore();
    X509Certificate cert = (X509Certificate) ks.getCertificate("server");
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "secret".toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    // Null trust managers and a null random source select the defaults; the server only presents
    // its key and asks for no client certificate.
    ctx.init(kmf.getKeyManagers(), null, null);
    HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    hs.setHttpsConfigurator(new HttpsConfigurator(ctx));
    hs.createContext("/", this::handle);
    hs.start();
    try {
      String url = "https://127.0.0.1:" + hs.getAddress().getPort() + "/echo";
      Rest rest = LicenseGate.pass(new Rest());
      // With no listener accepting it, the untrusted certificate makes the request fail with code
      // 6.
      assertEquals(6, assertThrows(TelteTixException.class, () -> rest.get(url)).getCode());
      List<String> ev = new ArrayList<String>();
      RestEventListener accept = new DefaultRestEventListener() {
        public void SSLServerAuthentication(RestSSLServerAuthenticationEvent e) {
          // Records the subject, the accept value offered, and whether status is "OK"; in both
          // calls the status is not OK for this certificate.
          ev.add(e.certSubject + " " + e.accept + " " + e.status.equals("OK"));
          // Setting accept to true lets the request proceed despite that status.
          e.accept = true;
        }
      };
      rest.addRestEventListener(accept);
      rest.get(url);
      // Over HTTPS the echo shows a GET with no Content-Type and no body.
      assertEquals("GET null ", text(rest));
      assertEquals("CN=localhost", rest.getSSLServerCert().getSubject());
      // A certificate named in SSLAcceptServerCert is accepted before the event.
      rest.setSSLAcceptServerCert(new Certificate(cert.getEncoded()));
      rest.get(url);
      // On the second call the event still fires, but accept is offered as true because the
      // certificate matches SSLAcceptServerCert, while status stays not OK.
      assertEquals(List.of("CN=localhost false false", "CN=localhost true false"), ev);
    }
    finally {
      hs.stop(0);
    }
  }

}
