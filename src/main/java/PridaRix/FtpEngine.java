package PridaRix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.time.Duration;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * Engine of the Ftp component, on the commons-net FTP clients. logon connects to RemoteHost
 * (from LocalHost when set, through a SOCKS firewall when one is set), starts TLS as SSLStartMode
 * says (0 automatic: implicit on port 990, explicit elsewhere; 1 implicit; 2 explicit; 3 none),
 * logs on with USER, PASS and, when the server asks, ACCT, and then uses passive or active data
 * connections (active ones on the PortRange ports when set). append and upload send LocalFile to
 * RemoteFile with APPE or STOR. The command trail goes to the PITrail event (0 sent, 1 received)
 * and the progress of an upload to the Transfer event; the server's TLS certificate goes through
 * the SSLServerAuthentication event (ServerTrust). A server's refusal is thrown with its reply
 * code; the engine's own errors use 101 (setting), 102 (state), 104 (local file) and 105 (network).
 */
public class FtpEngine implements java.io.Serializable {

  public boolean initializing = false;

  private FtpComponent owner = null;
  private Object lock = null;
  private transient FTPClient client = null;
  private FirewallImpl firewall = new FirewallImpl();
  private String remoteHost = "";
  private int remotePort = 21;
  private String user = "";
  private String password = "";
  private String account = "";
  private String localHost = "";
  private String localFile = "";
  private String remoteFile = "";
  private boolean passive = false;
  private int sslStartMode = 3;
  private int transferMode = 0;
  private int timeout = 60;
  private int portStart = 0;
  private int portEnd = 0;
  private String[] cipherSuites = null;
  private boolean designMode = false;
  private EngineException lastError = null;

  public FtpEngine(FtpComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isDesignTime() { return true; }
  public void setDesignMode(boolean v) { designMode = v; }

  public FirewallImpl getFirewall() { return firewall; }
  public void setFirewall(FirewallImpl v) throws EngineException {
    firewall = (v == null) ? new FirewallImpl() : v;
  }

  public void setRemoteHost(String v) throws EngineException { remoteHost = v == null ? "" : v; }
  public void setRemotePort(int v) throws EngineException {
    if (v < 1 || v > 65535)
      throw new EngineException(101, "Invalid port: " + v);
    remotePort = v;
  }
  public void setUser(String v) throws EngineException { user = v == null ? "" : v; }
  public void setPassword(String v) throws EngineException { password = v == null ? "" : v; }
  public void setAccount(String v) throws EngineException { account = v == null ? "" : v; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public void setLocalFile(String v) throws EngineException { localFile = v == null ? "" : v; }
  public void setRemoteFile(String v) throws EngineException { remoteFile = v == null ? "" : v; }
  public void setPassive(boolean v) throws EngineException { passive = v; }

  public void setSSLStartMode(int v) throws EngineException {
    if (v < 0 || v > 3)
      throw new EngineException(101, "Invalid SSLStartMode: " + v);
    sslStartMode = v;
  }

  /**
   * 0 leaves the server's default type, 1 is ASCII and 2 binary.
   */
  public void setTransferMode(int v) throws EngineException {
    if (v < 0 || v > 2)
      throw new EngineException(101, "Invalid TransferMode: " + v);
    transferMode = v;
  }

  /**
   * Errors thrown by the application's event handlers; the last one is kept.
   */
  public void handleError(EngineException e) {
    lastError = e;
  }

  /**
   * "Key=value" sets a setting and "Key" reads it: PortRange ("first-last", "" for any port),
   * SSLEnabledCipherSuites (comma-separated, "" for the defaults) and ReuseSSLSessionInDI. Data
   * connections start TLS sessions of their own, so that last one is only accepted as false.
   */
  public String getConfig(String setting) throws EngineException {
    int eq = setting.indexOf('=');
    String key = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    String value = (eq < 0) ? null : setting.substring(eq + 1).trim();

    if (key.equalsIgnoreCase("PortRange")) {
      if (value != null) {
        int dash = value.indexOf('-');
        try {
          int first = (value.length() == 0) ? 0 : Integer.parseInt(value.substring(0, dash < 0 ? value.length() : dash).trim());
          int last = (dash < 0) ? first : Integer.parseInt(value.substring(dash + 1).trim());
          if (first < 0 || last < first || last > 65535)
            throw new NumberFormatException(value);
          portStart = first;
          portEnd = last;
        }
        catch (NumberFormatException e) {
          throw new EngineException(101, "Invalid PortRange: " + value);
        }
      }
      return (portStart == 0) ? "" : portStart + "-" + portEnd;
    }
    if (key.equalsIgnoreCase("SSLEnabledCipherSuites")) {
      if (value != null)
        cipherSuites = (value.length() == 0) ? null : value.split("\\s*,\\s*");
      return (cipherSuites == null) ? "" : String.join(",", cipherSuites);
    }
    if (key.equalsIgnoreCase("ReuseSSLSessionInDI")) {
      if (value != null && !value.equalsIgnoreCase("false"))
        throw new EngineException(101, "ReuseSSLSessionInDI can only be false.");
      return "false";
    }
    throw new EngineException(101, "Unknown configuration setting: " + key);
  }

  /**
   * The server's last reply as an error.
   */
  private static EngineException refused(FTPClient c) {
    return new EngineException(c.getReplyCode(), c.getReplyString().substring(4).trim());
  }

  public void logon() throws EngineException {
    if (client != null)
      close(client);
    client = null;
    if (remoteHost.length() == 0)
      throw new EngineException(102, "No RemoteHost is set.");
    if (firewall.getFirewallType() == 1)
      throw new EngineException(101, "Tunnel firewalls are not supported by Ftp.");

    boolean tls = (sslStartMode != 3);
    FTPClient c;
    if (tls) {
      FTPSClient s = new FTPSClient(sslStartMode == 1 || (sslStartMode == 0 && remotePort == 990)) {
        @Override
        protected void _connectAction_() throws IOException {
          super._connectAction_();
          SSLSession ss = ((SSLSocket) _socket_).getSession();
          owner.fireSSLStatus("TLS started: " + ss.getProtocol() + ", " + ss.getCipherSuite());
        }
      };
      s.setTrustManager(new ServerTrust() {
        void ask(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
          owner.fireSSLServerAuthentication(cert, subject, issuer, status, accept);
        }
      });
      if (cipherSuites != null)
        s.setEnabledCipherSuites(cipherSuites);
      c = s;
    }
    else
      c = new FTPClient();

    if (firewall.getFirewallType() >= 2)
      c.setProxy(firewall.toSocksProxy());
    c.setConnectTimeout(timeout * 1000);
    c.setDefaultTimeout(timeout * 1000);
    c.setDataTimeout(Duration.ofSeconds(timeout));
    c.addProtocolCommandListener(new ProtocolCommandListener() {
      public void protocolCommandSent(ProtocolCommandEvent e) { owner.firePITrail(0, e.getMessage().trim()); }
      public void protocolReplyReceived(ProtocolCommandEvent e) { owner.firePITrail(1, e.getMessage().trim()); }
    });

    try {
      c.connect(remoteHost, remotePort, localHost.length() == 0 ? null : InetAddress.getByName(localHost), 0);
      if (!FTPReply.isPositiveCompletion(c.getReplyCode()))
        throw refused(c);
      owner.fireConnectionStatus("Connected", 0, "Connected to " + remoteHost + ":" + remotePort);

      boolean in = (account.length() == 0) ? c.login(user, password) : c.login(user, password, account);
      if (!in)
        throw refused(c);
      if (tls) {
        ((FTPSClient) c).execPBSZ(0);
        ((FTPSClient) c).execPROT("P");
      }
      if (passive)
        c.enterLocalPassiveMode();
      else {
        c.enterLocalActiveMode();
        if (portStart > 0)
          c.setActivePortRange(portStart, portEnd);
      }
      client = c;
    }
    catch (IOException e) {
      close(c);
      throw new EngineException(e, 105, "Cannot log on to " + remoteHost + ":" + remotePort + ": " + e.getMessage());
    }
    catch (EngineException e) {
      close(c);
      throw e;
    }
  }

  /**
   * Sends QUIT and closes the connection; does nothing when not logged on.
   */
  public void logoff() throws EngineException {
    FTPClient c = client;
    client = null;
    if (c == null)
      return;
    try {
      if (c.isConnected())
        c.logout();
    }
    catch (IOException e) {
      throw new EngineException(e, 105, "Cannot log off: " + e.getMessage());
    }
    finally {
      close(c);
    }
  }

  private void close(FTPClient c) {
    if (!c.isConnected())
      return;
    try {
      c.disconnect();
    }
    catch (IOException e) {
    }
    owner.fireConnectionStatus("Disconnected", 0, "Disconnected from " + remoteHost);
  }

  public void append() throws EngineException { send(true); }
  public void upload() throws EngineException { send(false); }

  private void send(boolean append) throws EngineException {
    final FTPClient c = client;
    if (c == null || !c.isConnected())
      throw new EngineException(102, "Not logged on.");
    final long total = new File(localFile).length();
    try (InputStream in = new FileInputStream(localFile)) {
      if (transferMode != 0 && !c.setFileType(transferMode == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE))
        throw refused(c);
      c.setCopyStreamListener(new CopyStreamAdapter() {
        @Override
        public void bytesTransferred(long sent, int count, long size) {
          owner.fireTransfer(0, sent, (total > 0) ? (int) (sent * 100 / total) : 100, null);
        }
      });
      boolean done;
      owner.fireStartTransfer(0);
      try {
        done = append ? c.appendFile(remoteFile, in) : c.storeFile(remoteFile, in);
      }
      finally {
        owner.fireEndTransfer(0);
      }
      if (!done)
        throw refused(c);
    }
    catch (FileNotFoundException e) {
      throw new EngineException(e, 104, "Cannot open local file: " + localFile);
    }
    catch (IOException e) {
      throw new EngineException(e, 105, "Transfer failed: " + e.getMessage());
    }
  }

}
