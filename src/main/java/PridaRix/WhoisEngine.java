/*
 * Runs one blocking whois query per call to query with the commons-net WhoisClient. It picks
 * Server, or DefaultServer when Server is empty, sets timeouts and a proxy from the firewall,
 * connects, sends the trimmed domain and keeps the whole reply in domainInfo. The finally block
 * disconnects whenever a connection was made. The client field holds the client only while a query
 * runs, so interrupt on another thread can close its socket; the interrupted flag then turns the
 * resulting IOException into error 5 instead of 3.
 */
package PridaRix;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.whois.WhoisClient;

/**
 * Engine of the Whois component: one query to Server (DefaultServer when Server is empty) on
 * ServerPort through the network package's whois client, directly or through the firewall (a
 * tunnel or SOCKS); the whole reply becomes DomainInfo. The connection events tell of each step.
 */
public class WhoisEngine implements java.io.Serializable {

  public boolean initializing = false;

  private TelteTixComponent owner = null;
  private Object lock = null;
  private boolean designMode = false;
  private String defaultServer = "";
  private String server = "";
  private String localHost = "";
  private int serverPort = 43;
  private int timeout = 60;
  private String domainInfo = "";
  private FirewallImpl firewall = null;
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;
  /**
   * Non-null only while query runs, so isIdle is true between queries; volatile because interrupt
   * reads it from another thread.
   */
  private transient volatile WhoisClient client = null;
  /**
   * Set by interrupt and cleared at the start of each query, so an old interrupt does not mark a
   * later failure.
   */
  private volatile boolean interrupted = false;

  public WhoisEngine(TelteTixComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isDesignTime() { return true; }
  public void setDesignMode(boolean v) { designMode = v; }

  public void handleError(EngineException e) {
    lastError = e;
  }

  public String getDefaultServer() { return defaultServer; }
  public void setDefaultServer(String v) throws EngineException { defaultServer = v == null ? "" : v; }
  public String getServer() { return server; }
  public void setServer(String v) throws EngineException { server = v == null ? "" : v; }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public int getServerPort() { return serverPort; }
  public void setServerPort(int v) throws EngineException {
    // Only TCP port numbers 1 to 65535 are accepted; anything else raises error 2 and keeps the
    // old port.
    if (v < 1 || v > 65535)
      throw new EngineException(2, "Invalid port: " + v);
    serverPort = v;
  }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException {
    // Zero is accepted, and negative values raise error 2.
    if (v < 0)
      throw new EngineException(2, "Invalid timeout: " + v);
    timeout = v;
  }
  public String getDomainInfo() { return domainInfo; }
  public FirewallImpl getFirewallSettings() { return firewall; }
  public void setFirewall(FirewallImpl v) throws EngineException { firewall = v; }
  public boolean isIdle() { return client == null; }

  public String getConfig(String s) throws EngineException {
    return settings.config(s);
  }

  public void query(String domain) throws EngineException {
    if (domain == null || domain.trim().length() == 0)
      throw new EngineException(2, "No domain given.");
    String host = server.length() > 0 ? server : defaultServer;
    if (host.length() == 0)
      throw new EngineException(2, "No whois server given.");
    // Cleared before connecting, so after a failed query DomainInfo is empty and does not hold the
    // previous reply.
    domainInfo = "";
    interrupted = false;
    WhoisClient c = new WhoisClient();
    c.setCharset(StandardCharsets.UTF_8);
    // Seconds to milliseconds, for example 60 becomes 60000 ms for both connecting and reading.
    c.setConnectTimeout(timeout * 1000);
    c.setDefaultTimeout(timeout * 1000);
    // A firewall of type 1 with a non-empty host is used as an HTTP proxy on its host and port;
    // any other firewall goes through toSocksProxy.
    if (firewall != null && firewall.getFirewallType() == 1 && firewall.getHost().length() > 0)
      c.setProxy(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(firewall.getHost(), firewall.getPort())));
    else if (firewall != null)
      c.setProxy(firewall.toSocksProxy());
    // Published before connecting, so interrupt can reach the client from the moment the
    // connection is attempted.
    client = c;
    // Records that connect succeeded, so Disconnected is raised only after Connected was.
    boolean open = false;
    try {
      owner.fireConnectionStatus("Connecting", 0, "Connecting to " + host + ":" + serverPort);
      if (localHost.length() > 0)
        c.connect(host, serverPort, InetAddress.getByName(localHost), 0);
      else
        c.connect(host, serverPort);
      open = true;
      owner.fireConnected(0, "Connected to " + host + ":" + serverPort);
      domainInfo = c.query(domain.trim());
    }
    catch (IOException e) {
      // A failure caused by interrupt closing the socket is reported as code 5; any other I/O
      // failure is reported as code 3.
      if (interrupted)
        throw new EngineException(e, 5, "Interrupted.");
      throw new EngineException(e, 3, "Whois query failed: " + e);
    }
    finally {
      // Cleared first, so isIdle turns true and a later interrupt finds no client to close.
      client = null;
      if (open) {
        try {
          c.disconnect();
        }
        catch (IOException e) {
        }
        owner.fireDisconnected(0, "Disconnected");
      }
    }
  }

  public void doEvents() throws EngineException {
    // Only yields the thread, because query does all its work synchronously.
    Thread.yield();
  }

  public void interrupt() throws EngineException {
    WhoisClient c = client;
    // Set before the socket is closed, so the failing query already sees the flag when it catches
    // the error.
    interrupted = true;
    if (c != null) {
      try {
        c.disconnect();
      }
      catch (IOException e) {
      }
    }
  }

  /**
   * Stops a running query, then restores the defaults: port 43 and a 60 second timeout.
   */
  public void reset() throws EngineException {
    interrupt();
    defaultServer = server = localHost = domainInfo = "";
    serverPort = 43;
    timeout = 60;
    firewall = null;
    settings.clear();
  }

  public void dispose() throws EngineException {
    interrupt();
  }

}
