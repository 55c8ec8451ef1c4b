/*
 * Stand-in for the license server that the SNMP license installer
 * (telbeno.TelteTixSNMPV16LicenseInstaller) downloads its license from; the real server can't be
 * had. It is an HTTP server on 127.0.0.1 that refuses every request: whatever it is sent, it
 * answers with an error text and never with a license. The installer reaches it as its HTTP proxy:
 *
 *   java -cp "target/classes:target/lib/*" licenseserver.LicenseServerStandIn 8099
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099 -cp "target/classes:target/lib/*" telbeno.TelteTixSNMPV16LicenseInstaller
 *
 * Port 0 (the default) lets the system pick one; the port in use is printed.
 */
package licenseserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class LicenseServerStandIn {

  /**
   * The error text of every answer. The installer shows the first line where it offers manual
   * activation and the rest as the download error.
   */
  public static final String REFUSAL = "No manual activation: this license server is a stand-in.\r\n"
      + "License request refused: the stand-in license server refuses every request.\r\n";

  private final HttpServer server;
  private final List<String> requests = new CopyOnWriteArrayList<String>();

  public LicenseServerStandIn(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      exchange.getRequestBody().readAllBytes();
      byte[] body = REFUSAL.getBytes(StandardCharsets.US_ASCII);
      exchange.getResponseHeaders().set("Content-Type", "text/plain");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The requests received so far, as "METHOD URI". */
  public List<String> getRequests() {
    return requests;
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    LicenseServerStandIn standIn = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("License server stand-in on 127.0.0.1:" + standIn.getPort() + " (refuses every request)");
  }
}
