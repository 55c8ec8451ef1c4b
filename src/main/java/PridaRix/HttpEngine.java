package PridaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Engine of the Http component, on the JDK's HTTP client. post sends PostData to a URL with
 * ContentType and OtherHeaders ("Name: value" lines). The request body and the reply come as
 * Transfer events (direction 0 client, 1 server) between StartTransfer and EndTransfer, the reply's
 * status line and headers as the Status and Header events, its cookies as SetCookie events. The
 * request and status lines go to the Log event and the steps of the connection to ConnectionStatus.
 * No redirect is followed: a 3xx reply raises the Redirect event and, like a reply of 400 or more,
 * is thrown with its status as the code; the engine's own errors are 2 (no URL) and 6 (the request
 * failed). An HTTPS server's certificate goes through the SSLServerAuthentication event, and the
 * protocol and cipher suite of the handshake through SSLStatus.
 */
public class HttpEngine implements java.io.Serializable {

  public boolean initializing = false;

  private HttpComponent owner = null;
  private Object lock = null;
  private String contentType = "";
  private String otherHeaders = "";
  private byte[] postData = new byte[0];
  private int timeout = 60;
  private boolean designMode = false;
  private EngineException lastError = null;

  public HttpEngine(HttpComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isDesignTime() { return true; }
  public void setDesignMode(boolean v) { designMode = v; }

  public void setContentType(String v) throws EngineException { contentType = v == null ? "" : v; }
  public void setOtherHeaders(String v) throws EngineException { otherHeaders = v == null ? "" : v; }
  public void setPostData(byte[] v) throws EngineException { postData = v == null ? new byte[0] : v; }

  /**
   * Errors thrown by the application's event handlers; the last one is kept.
   */
  public void handleError(EngineException e) {
    lastError = e;
  }

  public void post(String url) throws EngineException {
    if (url == null || url.length() == 0)
      throw new EngineException(2, "No URL given.");
    try {
      URL u = new URL(url);
      HttpURLConnection c = (HttpURLConnection) u.openConnection();
      SSLSocket[] tls = { null };
      if (c instanceof HttpsURLConnection) {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] { new ServerTrust() {
          void ask(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
            owner.fireSSLServerAuthentication(cert, subject, issuer, status, accept);
          }
        } }, null);
        SSLSocketFactory f = ctx.getSocketFactory();
        // Keeps the socket, so that its session is known once connect has done the handshake.
        ((HttpsURLConnection) c).setSSLSocketFactory(new SSLSocketFactory() {
          public String[] getDefaultCipherSuites() { return f.getDefaultCipherSuites(); }
          public String[] getSupportedCipherSuites() { return f.getSupportedCipherSuites(); }
          public Socket createSocket(Socket s, String h, int p, boolean a) throws IOException { return tls[0] = (SSLSocket) f.createSocket(s, h, p, a); }
          public Socket createSocket(String h, int p) throws IOException { return tls[0] = (SSLSocket) f.createSocket(h, p); }
          public Socket createSocket(String h, int p, InetAddress l, int lp) throws IOException { return tls[0] = (SSLSocket) f.createSocket(h, p, l, lp); }
          public Socket createSocket(InetAddress h, int p) throws IOException { return tls[0] = (SSLSocket) f.createSocket(h, p); }
          public Socket createSocket(InetAddress h, int p, InetAddress l, int lp) throws IOException { return tls[0] = (SSLSocket) f.createSocket(h, p, l, lp); }
        });
      }
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setInstanceFollowRedirects(false);
      c.setConnectTimeout(timeout * 1000);
      c.setReadTimeout(timeout * 1000);
      c.setFixedLengthStreamingMode(postData.length);
      if (contentType.length() > 0)
        c.setRequestProperty("Content-Type", contentType);
      for (String line : otherHeaders.split("\r?\n")) {
        int i = line.indexOf(':');
        if (i > 0)
          c.setRequestProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
      }
      String peer = u.getHost() + ":" + (u.getPort() < 0 ? u.getDefaultPort() : u.getPort());
      owner.fireConnectionStatus("Connecting", 0, "Connecting to " + peer);
      c.connect();
      owner.fireConnectionStatus("Connected", 0, "Connected to " + peer);
      if (tls[0] != null)
        owner.fireSSLStatus(tls[0].getSession().getProtocol() + ", " + tls[0].getSession().getCipherSuite());
      owner.fireConnected(0, "Connected to " + u.getHost());
      try {
        owner.fireLog(1, "POST " + (u.getFile().length() > 0 ? u.getFile() : "/") + " HTTP/1.1", "Request");
        owner.fireStartTransfer(0);
        try (OutputStream out = c.getOutputStream()) {
          out.write(postData);
        }
        owner.fireTransfer(0, postData.length, 100, postData);
        owner.fireEndTransfer(0);

        int code = c.getResponseCode();
        String statusLine = String.valueOf(c.getHeaderField(0));
        String[] s = statusLine.split(" ", 3);
        owner.fireLog(1, statusLine, "Response");
        owner.fireStatus(s[0], code, s.length > 2 ? s[2] : "");
        for (int i = 1; c.getHeaderField(i) != null; i++) {
          String field = c.getHeaderFieldKey(i), value = c.getHeaderField(i);
          if (field != null)
            owner.fireHeader(field, value);
          HTTPCookieData k = "Set-Cookie".equalsIgnoreCase(field) ? HTTPCookieData.parse(value) : null;
          if (k != null)
            owner.fireSetCookie(k.getName(), k.getValue(), k.getExpiration(), k.getDomain(), k.getPath(), k.getSecure());
        }
        if (code >= 300 && code < 400 && c.getHeaderField("Location") != null)
          owner.fireRedirect(c.getHeaderField("Location"), false);

        InputStream in = (code >= 400) ? c.getErrorStream() : c.getInputStream();
        if (in != null) {
          long length = c.getContentLengthLong(), total = 0;
          byte[] buf = new byte[8192];
          owner.fireStartTransfer(1);
          try (InputStream i = in) {
            for (int n; (n = i.read(buf)) > 0;) {
              total += n;
              owner.fireTransfer(1, total, (length > 0) ? (int) (total * 100 / length) : 0, Arrays.copyOf(buf, n));
            }
          }
          owner.fireEndTransfer(1);
        }
        if (code >= 300)
          throw new EngineException(code, "HTTP error: " + statusLine);
      }
      finally {
        c.disconnect();
        owner.fireDisconnected(0, "Disconnected");
      }
    }
    catch (IOException | GeneralSecurityException e) {
      throw new EngineException(e, 6, "HTTP request failed: " + e);
    }
  }

}
