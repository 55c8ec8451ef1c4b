package hds.hitrack.dfmon;

import teltetix.Firewall;
import teltetix.Ftp;
import teltetix.FtpConnectionStatusEvent;
import teltetix.FtpDirListEvent;
import teltetix.FtpEndTransferEvent;
import teltetix.FtpErrorEvent;
import teltetix.FtpEventListener;
import teltetix.FtpPITrailEvent;
import teltetix.FtpSSLServerAuthenticationEvent;
import teltetix.FtpSSLStatusEvent;
import teltetix.FtpStartTransferEvent;
import teltetix.FtpTransferEvent;
import teltetix.TelteTixException;

import java.io.File;
import java.net.InetAddress;
import java.util.Date;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * Agent that sends reports to the host over FTP (optionally FTPS and
 * through a SOCKS proxy).
 * The methods send(), applyConfig(), writeHtml(), applyPreset(), and
 * getDescription() override the Agent abstract methods.
 */
final class FtpAgent extends Agent implements FtpEventListener
{
  private static final int CONNECT_TIMEOUT = 15 * 1000;
  /**
   * Shown in place of a stored password. applyConfig treats this exact text as "not changed".
   */
  private static final String PASSWORD_MASK = "*****";

  /**
   * Starting at the epoch makes the first changedSince() check succeed.
   */
  private static Date lastRefresh = new Date(0);
  private static String portRange = null;
  private static String featureSet = "";
  private static String optionSet = "";
  private static String sslName = "HDS FTP";
  private static String protocolName = "FTP";
  // Makes the FTP component of each connect.
  static Supplier<Ftp> newClient = Ftp::new;

  /* user-configurable instance values */
  private String userName;
  private String password;
  private String account;
  private String host;
  private String localInterface;
  private InetAddress boundAddress;
  private String socksId;
  private String sslId;
  private String socksHost;
  private int socksPort;
  private int sslStartMode;

  private int port;
  private boolean passive;
  private boolean uploadMode;

  private Ftp client;

  private String reportName;
  private long bytesSent;
  private int percentDone;

  FtpAgent()
  {
    try
    {
      port = Integer.parseInt(Config2.getValue("ftpPort"));
      host = Config2.getValue("ftpHost");
      userName = Config2.getValue("ftpUserName");
      password = Config2.getValue("ftpPassword");
      account = Config2.getValue("ftpAccount");
      socksId = Config2.getValue("FTPSocksId");
      sslId = Config2.getValue("ftpSslId");
      callHomeEnabled =
        Config2.getValue("CallHomeEnabled").equalsIgnoreCase("yes");

      passive =
        Config2.getValue("ftpPassive").equalsIgnoreCase("yes");

      localInterface = Config2.getSetting("DefaultIFace");
      boundAddress = null;

      socksHost = Config2.getValue("FTPsoHost");
      socksPort = Integer.parseInt(Config2.getValue("FTPsoPort"));
      sslStartMode = Config2.getInt("FTPsslStartMode", 0);
    }
    catch (ConfigException cfgExc)
    {
      callHomeEnabled = false;

      Log.write(601, "UNABLE TO CREATE FTP CLIENT - " + cfgExc);
    } // end catch
  } // end of FtpAgent constructor

  FtpAgent(String host)
  {
    try
    {
      // Unlike the no-argument constructor, settings are read through getSetting and
      // getIntSetting, and the host comes from the caller.
      port = Config2.getIntSetting("ftpPort");
      this.host = host;
      userName = Config2.getSetting("ftpUserName");
      password = Config2.getSetting("ftpPassword");
      account = Config2.getString("ftpAccount", "");
      socksId = Config2.getSetting("FTPSocksId");
      sslId = Config2.getSetting("FtpSslId");
      callHomeEnabled =
        Config2.getSetting("CallHomeEnabled").equalsIgnoreCase("yes");

      passive =
        Config2.getSetting("ftpPassive").equalsIgnoreCase("yes");

      localInterface = Config2.getSetting("ftpLocalInterface");

      // Support old format
      if (localInterface.equals("NOT_SET"))
        localInterface = Config2.getSetting("DefaultIFace");
      boundAddress = null;

      socksHost = Config2.getSetting("FTPsoHost");
      socksPort = Config2.getIntSetting("FTPsoPort");
      sslStartMode = Config2.getInt("FTPsslStartMode", 0);
    }
    catch (ConfigException cfgExc)
    {
      callHomeEnabled = false;

      Log.write(15602,
          "FAILED TO CONFIGURE FTP CLIENT - " + cfgExc);
    } // end catch

  } // end of FtpAgent constructor

  /*
  ** Helper function for connect().
  ** Replaces every occurrence of the escape sequence with CRLF.
  */
  private final static String normalizeLineEnds(String orig, String escapeCRLF)
  {
    String norm;

    // A null or empty escape leaves the text unchanged. With escape "%%", "a%%b" becomes "a\r\nb".
    if (escapeCRLF != null && escapeCRLF.length() > 0)
    {
      // replace all instances of the escape sequence with CRLF
      norm = orig.replace(escapeCRLF, "\r\n");
    }
    else
      norm = orig;

    return norm;
  } // end of normalizeLineEnds method

  // IMPLEMENTS abstract method defined in Agent
  @Override
  final ConfigResult applyConfig(ConfigForm form)
  {
    boolean changed = false;
    String value;

    value = form.getField("cfg_ftphost");
    // A null field means the form did not carry it, and the current value is kept.
    if (value != null && !host.equals(value))
    {
      host = value;
      changed = true;
    } // end if

    value = form.getField("cfg_ftpliface");
    if (value != null && !localInterface.equals(value))
    {
      localInterface = value;
      changed = true;
    } // end if

    value = form.getField("cfg_ftpport");
    if (value != null)
    {
      int i;
      try
      {
        i = Integer.parseInt(value);
      }
      catch (Exception e)
      {
        // Unparsable input keeps the current port, so the entry is not counted as a change.
        i = port;
      }
      if (i != port)
      {
        port = i;
        changed = true;
      } // end if
    } // end if

    value = form.getField("cfg_ftpuser");
    if (value != null && !userName.equals(value))
    {
      userName = value;
      changed = true;
    } // end if

    // Both password fields must be present in the form, otherwise the whole form is rejected.
    // Fields applied above remain set on this object when that happens.
    String p1 = form.getField("cfg_ftppass1");
    String p2 = form.getField("cfg_ftppass2");
    if (p1 == null || p2 == null)
      return new ConfigResult("formError");

    // An empty box or the mask means "unchanged". The password is replaced only when a box holds
    // other text, and then both boxes must match.
    if (  (  (p1 != null && p1.length() > 0) && !p1.equals(PASSWORD_MASK)  )
        ||  (  (p2 != null && p2.length() > 0) && !p2.equals(PASSWORD_MASK)  )
       )
    { // at least one of the password fields has been changed
      if (!p1.equals(p2))
        return new ConfigResult("PasswordsNotMatched");

      password = p1;
      changed = true;
    } // end if

    value = form.getField("cfg_ftppassive");
    // An unchecked checkbox is not submitted, so a missing field reads as false.
    boolean b = "on".equalsIgnoreCase(value);
    if (b != passive)
    {
      passive = b;
      changed = true;
    } // end if

    if (usesSocks())
    {
      value = form.getField("cfg_ftpsockshost");
      if (value != null && !socksHost.equals(value))
      {
        socksHost = value;
        changed = true;
      } // end if

      value = form.getField("cfg_ftpsocksport");
      if (value != null)
      {
        int i;
        try
        {
          i = Integer.parseInt(value);
        }
        catch (Exception e)
        {
          i = socksPort;
        }
        if (i != socksPort)
        {
          socksPort = i;
          changed = true;
        } // end if
      } // end if
    } // end if

    // The checkbox maps to sslId being sslName (on) or "None" (off). A change is flagged only when
    // it differs from the current state.
    b = "on".equalsIgnoreCase(form.getField("cfg_ftpSslId"));
    if (b != sslName.equals(sslId))
    {
      sslId = (b ? sslName : "None");
      changed = true;
    } // end if

    ProxyConfig pc = new ProxyConfig(form.getField("cfg_proxyName"), false);
    // A proxy chosen by name replaces socksId whenever ProxyConfig reports a change.
    if (pc.apply(form))
    {
      socksId = pc.getProxyId();
      changed = true;
    } // end if

    // A change reported by the base class also counts as a change.
    ConfigResult cr = super.applyConfig(form);
    if (cr.changed)
      changed = true;

    return new ConfigResult(changed);
  } // end of applyConfig method

  /**
   * SOCKS is used directly only with a non-empty host and a port of zero or more. The registry
   * entry for socksId must be absent or of type 3; any other type disables it.
   */
  private boolean usesSocks()
  {
    if (socksHost == null || socksHost.length() <= 0)
      return false;

    if (socksPort < 0)
      return false;

    SecurityInterface si = SecurityRegistry.lookup(socksId);

    if (si != null && si.getType() != 3)
      return false;

    return true;
  } // end of usesSocks method

  /**
   * Connects to the FTP server
   */
  @Override
  final boolean connect()
  {
    SecurityInterface ssl;
    SecurityInterface socks;
    InetAddress[] addresses;

    // A blank socksId is normalised to "None" before the registry lookup, and the field keeps that
    // value afterwards.
    if (socksId == null || socksId.trim().length() <= 0)
      socksId = "None";

    String escapeCRLF = Config2.getString("escapeCRLF", "");

    socks = SecurityRegistry.lookup(socksId);
    ssl = SecurityRegistry.lookup(sslId);

    // When direct SOCKS settings are usable, they replace whatever the registry returned for
    // socksId. The socks null check below can then only fail for registry lookups.
    if (usesSocks())
    { // user wants us to use a socks proxy - create one from static params
      socks = new FirewallSecurity("tempName", socksHost, socksPort);
    } // end if

    // Get configuration data
    if (Config2.changedSince(lastRefresh) || portRange == null)
    {
      lastRefresh = new Date();

      int start = Config2.getInt("ActivePortStart", 50000);
      int end = Config2.getInt("ActivePortEnd", 50024);
      // With the defaults this yields "PortRange=50000-50024", a range of 25 local ports for
      // active-mode data connections.
      portRange = "PortRange=" + start + '-' + end;
      Log.write(15121, "Define " + portRange);

      sslName = Config2.getString("FtpSslName", sslName);
      featureSet = Config2.getString("FeatureSet", "").toLowerCase();
      optionSet = Config2.getString("FtpOptionSet", "").toLowerCase();
    } // end if

    // Recomputed on every connect from the shared sets. "ftpput" in either set makes send() use
    // upload() for unsegmented reports instead of append().
    uploadMode = ((featureSet.indexOf("ftpput") >= 0) ||
        (optionSet.indexOf("ftpput") >= 0));
    try
    {
      String cipherSuites = Config2.getString("CipherSuites", "");

      // both security interfaces must be known
      if (socks == null)
      {
        Log.write(15603, "SOCKS SECURITY INTERFACE " + socksId + " NOT FOUND");
        return false;
      }

      if (ssl == null)
      {
        Log.write(15604, "SSL SECURITY INTERFACE " + sslId + " NOT FOUND");
        return false;
      }

      // A new client is built on every connect and replaces the previous reference.
      client = newClient.get();

      if (cipherSuites.length() > 0)
        client.config("SSLEnabledCipherSuites=" + cipherSuites);

      // Apply the run-time valid license.
      client.setRuntimeLicense(Config2.getLicense(1));

      // Registering the listener can throw TooManyListenersException, which is handled by the
      // second catch below.
      client.addFtpEventListener(this);

      // Set the active port range before attempts to use active open.
      client.config(portRange);

      client.setRemoteHost(normalizeLineEnds(host, escapeCRLF));

      // Port 21 is left as the library default, so any other value is set explicitly.
      if (port != 21) // default port
        client.setRemotePort(port);
      client.setUser(normalizeLineEnds(userName, escapeCRLF));
      client.setPassword(normalizeLineEnds(password, escapeCRLF));
      // An empty account is not sent at all.
      if (account.length() > 0)
        client.setAccount(normalizeLineEnds(account, escapeCRLF));

      client.setPassive(passive);

      // The port range only matters in active mode, so it is logged only when passive is off.
      if (!passive && Config2.isEventLevel(2)) // DEBUG
        Log.write(15422, "Using " + client.config("PortRange"));

      // Update the proxy settings.
      if (socks.getType() == 5)
        client.setFirewall(((FirewallSecurity)socks).getFirewall());
      else
        client.setFirewall(SecurityRegistry.defaultFirewall);

      if (Config2.isEventLevel(2)) // DEBUG
      { // Log the firewall data for review.
        Firewall fwall = client.getFirewall();

        Log.write(15419,
          "Firewall:: Host: " + fwall.getHost() + ", Type: " +
            fwall.getFirewallType() + ", Port: " + fwall.getPort() +
          ", User: " + fwall.getUser());
      } // end if

      // Update the FTPS encryption configuration settings.
      if (ssl.getType() == 7)
      {
        client.setSSLStartMode(sslStartMode);
        client.config("ReuseSSLSessionInDI=false");
      } // end if
      else
        // Disable default FTPS SSL configuration.
        client.setSSLStartMode(3);

      // Get all of the local inetaddrs for this interface
      addresses = AddressResolver.resolve(localInterface, boundAddress);

      // If any interface is selected, or "uselocal" is not on, first
      // try with no local host set so any local address is used.
      if ((localInterface != null &&
          localInterface.equalsIgnoreCase("-any-")) ||
          (optionSet.indexOf("uselocal") < 0))
      { // go for the quick connect method so any local address is used
        try
        {
          client.setLocalHost("");
          client.logon();
          return true; // success!!
        }
        catch (TelteTixException e)
        { // failure, go and try each one of them
          Log.write(15610, "Failed to connect using any local interface " + e);
        }
      }

      // Now search for a local address that works
      for (int i = 0; i < addresses.length; i++)
      {
        try
        {
          // From the second address on, the previous failed logon is logged off before the next
          // try. Index 0 is not logged off, even after a failed quick attempt.
          if (i > 0)
            client.logoff();

          client.setLocalHost(addresses[i].getHostAddress());
          client.logon();
          // The address that worked is remembered and passed to AddressResolver on the next
          // connect.
          boundAddress = addresses[i];
          return true; // success!!!
        }
        catch (TelteTixException eLocal)
        {
          if (Config2.isEventLevel(2)) // DEBUG
            Log.write(15410,
              "Failed to connect using local interface " +
              addresses[i].getHostAddress());
        } // end catch
      } // end for

    } // end of try
    catch (TelteTixException e)
    {
      Log.write(15505, "Failed to find FTP server - " + e);
      reportStatus("CONNECT FAIL", "failed to find FTP server", null);
      return false;
    }
    catch (TooManyListenersException tmle)
    {
      Log.write(15608, "TOO MANY FTP LISTENERS");
      reportStatus("CONNECT FAIL", "Too Many FTP Listeners", null);
      return false;
    }

    // failure
    reportStatus("CONNECT FAIL", "No FTP Command Connection", null);
    return false;
  } // end of connect method

  @Override
  protected final int matchesSocksId(String id)
  {
    // Returns 1 only on an exact match with this agent's socksId; a null id never matches.
    if (id == null) return 0;
    if (id.equals(socksId))
      return 1;
    return 0;
  }

  /**
   * Disconnects from Ftp client
   */
  @Override
  final void disconnect()
  {
    if (client == null) // connect failed before making one
      return;
    try
    {
      client.logoff();
    }
    catch (TelteTixException e)
    {
      Log.write(15506, "Failed to DisConnect: " + e);
    }

    return;
  } // end of disconnect methods

  @Override
  final String getDisplayKey()
  {
    // Encoded because the key is placed into HTML.
    return HtmlEncoder.encode(host + ':' + port + '/' + userName);
  } // end of getDisplayKey method

  // IMPLEMENTS abstract method defined in Agent
  @Override
  final void writeHtml(StringBuffer sb)
  {
    String passUse;
    String p1 = PASSWORD_MASK;
    String p2 = "*****";

    try
    {
      passUse = Config2.getValue("FTPpassword");
    }
    catch (ConfigException cfgExc)
    {
      passUse = "NOT_SET";
    } // end catch

    // The boxes are left empty when the stored password equals the configured FTPpassword, and
    // show the mask otherwise. Submitting the mask unchanged keeps the password, as applyConfig
    // shows.
    if (passUse.equals(this.password))
    {
      p1 = "";
      p2 = "";
    } // end if

    sb.append("<p>Detail configuration for FTP Agent selected in list above.</p>");
    sb.append("<p><table>\n");
    sb.append("<tr> <th>Upload Host:</th>");
    sb.append("<td><input type=\"text\" name=\"cfg_ftphost\" value=\"" +
      HtmlEncoder.encode(host));
    sb.append("\" size=\"40\"></input></td></tr>\n");

    sb.append("<th>Local Interface:</th> " +
      "<td><select name=\"cfg_ftpliface\">");
    sb.append(InterfaceOptions.buildOptions(localInterface, 0));
    sb.append("</select></td></tr>\n");

    sb.append("<tr> <th>Port:</th>");
    sb.append("<td><input type=\"text\" name=\"cfg_ftpport\" value=\"" + port);
    sb.append("\" size=\"6\" maxlength=\"6\"></input></td></tr>\n");

    sb.append("<tr> <th>UserName:</th>");
    sb.append("<td><input type=\"text\" name=\"cfg_ftpuser\" value=\"" +
      HtmlEncoder.encode(userName));
    sb.append("\" size=\"40\"></input></td></tr>\n");

    sb.append("<tr> <th>Host Password:</th>");
    sb.append("<td><input type=\"password\" name=\"cfg_ftppass1\" value=\"" +
      p1 + "\"");
    sb.append(" size=\"20\"></input>");
    sb.append("<input type=\"password\" name=\"cfg_ftppass2\" value=\"" +
      p2 + "\"");
    sb.append(" size=\"20\"></input></td></tr>\n");

    sb.append("<tr> <th>Modes:</th>");
    sb.append("<td>Passive:" +
        " <input type=\"checkbox\" name=\"cfg_ftppassive\"");
    if (passive) sb.append(" checked ");
    sb.append("></input>");

    // include option to check SSL ON or OFF
    sb.append("Use SSL:");
    sb.append("<input type=\"checkbox\" name=\"cfg_ftpSslId\"" +
        "onClick=\"top.setFtpSslPort(this.form)\"");
    if (sslName.equals(sslId)) sb.append(" checked ");
    sb.append("></input></td></tr>\n");

    // The SOCKS host and port boxes appear only when direct SOCKS is in use. Otherwise the
    // named-proxy selector is rendered instead.
    if (usesSocks())
    {
      sb.append("<tr> <th>SOCKS Host:</th>");
      sb.append("<td><input type=\"text\" name=\"cfg_ftpsockshost\"" +
        " value=\"" +
        HtmlEncoder.encode(socksHost));
      sb.append("\" size=\"40\"></input></td></tr>\n");

      sb.append("<tr> <th>SOCKS Port:</th>");
      sb.append("<td><input type=\"text\" name=\"cfg_ftpsocksport\"" +
        " value=\"" + socksPort);
      sb.append("\" size=\"6\" maxlength=\"6\"></input></td></tr>\n");
    } // end if
    else
    {
      ProxyConfig pc = new ProxyConfig(socksId, false);

      sb.append(pc.toHtml());
    } // end else

    super.writeHtml(sb);

    sb.append("<p>Passwords must be entered twice," +
      " in adjacent boxes, where required.</p>\n");
  } // end of writeHtml method

  // IMPLEMENTS abstract method defined in Agent
  @Override
  final ConfigNode toSettings()
  {
    ConfigNode fn = new ConfigNode("ftp");
    fn.put("host", host);
    fn.put("nic", localInterface);
    fn.put("port", port);
    fn.put("username", userName);
    fn.put("password", password);
    fn.put("passive", passive);
    // useSSL is true only when sslId equals the current sslName.
    boolean ssl = sslName.equals(sslId);
    fn.put("useSSL", ssl);
    ssl = usesSocks();
    fn.put("socksConfig", ssl);
    // Direct SOCKS host and port are stored only when usesSocks() holds. Otherwise the named proxy
    // settings are added as a child node.
    if (usesSocks())
    { // we set them if we use socks
      fn.put("proxyHost", socksHost);
      fn.put("proxyPort", socksPort);
    }
    else
    { // we do the proxy setting
      ProxyConfig pc = new ProxyConfig(socksId, true);
      fn.add(pc.toSettings());
    } // end else
    return fn;
  }

  @Override
  final String getDescription()
  {
    StringBuilder sb = new StringBuilder(80);

    sb.append("FTP");
    if (callHomeEnabled)
      sb.append(":            ");
    else
      sb.append(" (disabled): ");

    sb.append(host);
    sb.append(" (" + userName + ':' + port);

    if (account != null && account.length() > 0)
      sb.append(":" + account);
    sb.append(") " + localInterface);

    if (socksId != null && socksId.length() > 0)
      sb.append(" socksId(" + socksId + ')');
    if (sslId != null && sslId.length() >0)
      sb.append(" sslId(" + sslId + ')');

    if (passive) sb.append(" passive");
    else sb.append(" active");

    return sb.toString();
  } // end of getDescription method

  @Override
  final String getSslId()
  {
    return sslId;
  } // end of getSslId method

  @Override
  final String getHost()
  {
    return host;
  } // end of getHost method

  @Override
  final String getProtocolName()
  {
    return protocolName;
  } // end of getProtocolName method

  // IMPLEMENTS abstract method defined in Agent
  @Override
  final boolean send(FileReport report)
  {
    String fileName = report.get(6);
    String remoteFile = report.get(4);

    if (client == null) // connect failed before making one
      return false;

    // Were we going to segment files?
    try
    {
      // Reports larger than segmentSize are sent as a series of segments. Field 19 is cleared
      // before the first nextSegment() call, and each segment is read from the path in field 19.
      if (report.size > segmentSize)
      {
        String segmentName;

        report.set(19, "");
        while ( (segmentName = report.nextSegment(segmentSize)) != null)
        {
          try
          {
            // Segments always use append(), whatever uploadMode says.
            client.setTransferMode(2);
            // The counters are reset so a failure log shows progress for this transfer only.
            // transfer() events update them.
            bytesSent = 0;
            percentDone = 0;
            client.setLocalFile(report.get(19));
            client.setRemoteFile(segmentName);
            client.append();
            Log.write(15100,
              "File Segment " + segmentName + " Sent Successfully " +
              bytesSent + " bytes");
          }
          catch (TelteTixException e)
          {
            Log.write(15507,
              "Failed to Send Segment [" + segmentName + "]: " + e);
            reportStatus("SEND FAIL", "Failed to Upload file ", report);
            (new File(report.get(19))).delete();
            return false;
          }
        } // end while

        Log.write(15113,
              "File Transfer of " + remoteFile + " Successful");
        reportStatus("SEND OK", "File Transfer Successful", report);
        // Clean up segmented file that we created.
        (new File(report.get(19))).delete();
        return true; // segments sent.
      } // end if
    }  // end of try segmenting
    catch (Exception segExc)
    {
      Log.write(15600,
        "Failed to segment file: " + report.toString() + " - " + segExc);
      reportStatus("SEND FAIL", "Failed to Segment File",
        report);
      (new File(report.get(19))).delete();
      return false;
    } // end catch

    // Do the straight unsegmented transmission.
    try
    {
      client.setTransferMode(2);
      bytesSent = 0;
      percentDone = 0;
      client.setLocalFile(fileName);
      client.setRemoteFile(remoteFile);

      reportName = report.get(20);
      if (uploadMode == true)
        client.upload();
      else
        client.append();
    } // end of try
    catch (TelteTixException e)
    {
      // Logs, for example, "Failed to Upload report [a.dat] Sent 2048 of r1 (40%): ..." using the
      // progress cached by transfer().
      Log.write(15507, Formatter.format(
        "Failed to Upload report [%s] Sent %d of %s (%d%%): %s",
        fileName, bytesSent, reportName, percentDone, e.toString()));
      reportStatus("SEND FAIL", "Failed to Upload file ", report);
      return false;
    } // end catch

    Log.write(15109,
      "File Transfer of " + fileName + " to " + remoteFile +
        " Successful - " + bytesSent + " bytes");
    reportStatus("SEND OK", "File Transfer Successful", report);
    return true; // file uploaded to host
  } // end of send method

  // IMPLEMENTS abstract method defined in Agent
  @Override
  final Agent applyPreset(int type)
  {
    // fa aliases this, so the preset modifies this agent in place.
    FtpAgent fa = this;

    // The units digit chooses the host and password. Types 11-14 and 21-24 cover four hosts, while
    // 31-32 and 41-42 cover only two. Any other type returns this agent unchanged.
    switch (type)
    { // First find the host address and password required
      case 11:
      case 21:
      case 31:
      case 41:
        fa.host = "upload01.example";
        fa.password = "<password-1>";
        break;

      case 12:
      case 22:
      case 32:
      case 42:
        fa.host = "upload02.example";
        fa.password = "<password-1>";
        break;

      case 13:
      case 23:
        fa.host = "upload03.example";
        fa.password = "<password-2>";
        break;

      case 14:
      case 24:
        fa.host = "upload04.example";
        fa.password = "<password-2>";
        break;

      default: // Invalid target
        return this;

    } // end switch

    // Now set the port, username, and SSL
    switch (type)
    {
      case 11:
      case 12:
      case 13:
      case 14:
      case 31:
      case 32:
        // The current static sslName is copied, so a later change to FtpSslName does not update
        // this preset.
        fa.sslId = fa.sslName;
        fa.userName = (type > 30) ? "uploader_eu_secure" : "uploader_secure";
        fa.port = 990;
        break;

      case 21:
      case 22:
      case 23:
      case 24:
      case 41:
      case 42:
        fa.sslId = "None";
        fa.userName = (type > 30) ? "uploader_eu" : "uploader";
        fa.port = 21; // FTP Default
        break;
    } // end switch

    return this;
  } // end applyPreset method

  /**
   * Place all Configurable settings in an easy display list
   *
   * @param info Vector to place collection of strings in
   */
  @Override
  final void listSettings(Vector info)
  {
    String callhome = "no";
    if (callHomeEnabled)
      callhome = "yes";
    String passiveConf = "no";
    if (passive)
      passiveConf = "yes";
    info.addElement("FTPport          = " + port);
    info.addElement("FTPuserName      = " + userName);
    info.addElement("FTPpassword      = " + password);
    info.addElement("FTPpassive       = " + passiveConf);
    info.addElement("FTPlocalInterface= " + localInterface);
    if (usesSocks() == true)
    {
      info.addElement("FTPsoHost        = " + socksHost);
      info.addElement("FTPsoPort        = " + socksPort);
    }
    info.addElement("FTPSocksId       = " + socksId);
    info.addElement("FTPSslId         = " + sslId);
    info.addElement("CallHomeEnabled  = " + callhome);
    info.addElement("FTPhost          = " + host);
  } // end of listSettings method

  // IMPLEMENTS teltetix FtpEventListener interface
  @Override
  public final void connectionStatus(FtpConnectionStatusEvent e)
  {
    if (Config2.isEventLevel(2)) // DEBUG
      Log.write(15411,
          "FTP Connection Event: " + e.connectionEvent + ", " +
          e.description + " [" +  e.statusCode + ']');
  } // end of connection status method

  // IMPLEMENTS teltetix FtpEventListener interface
  @Override
  public final void dirList(FtpDirListEvent e)
  {
    //Ignore
  } // end of dirList method

  // IMPLEMENTS teltetix FtpEventListener interface
  // This event is fired after the requested transfer is completed, successfully or in error.
  @Override
  public final void endTransfer(FtpEndTransferEvent e)
  {
    if (Config2.isEventLevel(2)) // DEBUG
      Log.write(15412, "FTP Transfer Completed");
  } // end of endTransfer method

  // IMPLEMENTS teltetix FtpEventListener interface
  // The component fires this event after encountering an error.
  @Override
  public final void error(FtpErrorEvent e)
  {
    Log.write(15513, "FTP Error: (" + e.errorCode + ") - " + e.description);
  } // end of error method

  // IMPLEMENTS teltetix FtpEventListener interface
  @Override
  public final void PITrail(FtpPITrailEvent e)
  {
		// Protocol trail lines are logged only at event level 2. Directions 0 and 1 have their own
		// message ids, and all others share 15416.
		if (!Config2.isEventLevel(2))
      return;

    int msgId;
		switch (e.direction)
		{
			case 0: msgId = 15415; break;
			case 1: msgId = 15414; break;
      default: msgId = 15416; break;
    }

		Log.write(msgId, e.message);
  } // end of PITrail method

  // IMPLEMENTS teltetix FtpEventListener interface
  // This event fires when the client wants to authenticate the identity of the SSL server.
  // The component's own accept decision is kept.
  @Override
  public final void SSLServerAuthentication(FtpSSLServerAuthenticationEvent e)
  {
    // The event is only logged. e.accept is never assigned, so the library's decision stands.
    if (Config2.isEventLevel(2))
    { // DEBUG
      Log.write(15417,
          "SSL Authenticate: " +
          " Issuer: " + e.certIssuer +
          ",  Subject: " + e.certSubject +
          ",  Status: " + e.status +
          ",  Accept? " + e.accept);
    } // end if
  } // end of SSLServerAuthentication method

  // IMPLEMENTS teltetix FtpEventListener interface
  @Override
  public final void SSLStatus(FtpSSLStatusEvent e)
  {
    if (Config2.isEventLevel(2)) // DEBUG
      Log.write(418, "SSL Status: " + e.message);
  } // end of SSLStatus method

  // IMPLEMENTS teltetix FtpEventListener interface
  // This event is used to signal the beginning of a transfer.
  @Override
  public final void startTransfer(FtpStartTransferEvent e)
  {
    Log.write(15420, "FTP Transfer Started");
  } // end of startTransfer method

  // IMPLEMENTS teltetix FtpEventListener interface
  // This event reports the progress of the current data transfer.
  @Override
  public final void transfer(FtpTransferEvent e)
  {
    // Cache transfer data for logging on failure
    this.bytesSent = e.bytesTransferred;
    this.percentDone = e.percentDone;
  } // end of transfer method

} // end of FtpAgent class
