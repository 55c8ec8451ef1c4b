/*
 * Wraps a ReverseTunnelEngine as a bean-style SSH reverse tunnel component. Property getters and
 * setters forward to the engine, turn each CoreException into a MelbeVanException, and convert
 * firewall and certificate objects between wrapper classes and engine types. Action methods first
 * run a one-time runtime license check, then delegate. The engine reports activity back through
 * the ReverseTunnelEventSink fire methods, which build event objects for the single registered
 * listener; one-element arrays carry the listener's answers back to the engine. The constructor
 * seeds engine defaults while the engine's initializing flag is set, and dispose or finalize
 * release the engine.
 */
package melbevan;

import FenlaVik.LicenseChecker;
import FenlaVik.CertificateData;
import FenlaVik.FirewallSettings;
import FenlaVik.ReverseTunnelEngine;
import FenlaVik.CoreException;
import FenlaVik.ReverseTunnelEventSink;
import FenlaVik.LicenseBase;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Passes itself to the engine as its event sink, so all engine callbacks arrive through the fire
 * methods below. Because it is Serializable, the transient listener is not written out, and a
 * deserialized instance starts with no listener.
 */
public class Sshreversetunnel implements ReverseTunnelEventSink, Serializable {

  private transient String unusedText = null;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  
  public void setAbout(String data) {

  }

  /**
   * Values accepted by setSSHAuthMode and returned by getSSHAuthMode; the constructor starts the
   * engine at amPassword.
   */
  public static final int amNone = 0;
  public static final int amMultiFactor = 1;
  public static final int amPassword = 2;
  public static final int amPublicKey = 3;
  public static final int amKeyboardInteractive = 4;
  public static final int amGSSAPIWithMic = 5;
  public static final int amCustom = 6;

  /**
   * Created once in the constructor, and every property and action delegates to it; it is only
   * null if that construction throws.
   */
  private ReverseTunnelEngine engine;
  /**
   * Handed to the engine at construction; this class never synchronizes on it itself.
   */
  private Object lock;

  /**
   * Holds at most one listener; each fire method does nothing when it is null.
   */
  private transient SshreversetunnelEventListener eventListener = null;

  /**
   * Key given to checkRuntimeKey on the first action call; getRuntimeLicense can fill it from the
   * machine key, and setRuntimeLicense can replace or clear it.
   */
  private String runtimeLicense = null;
  /**
   * Set only after checkRuntimeKey returns, so a check that throws leaves it false and the next
   * action method checks again.
   */
  private boolean runtimeLicenseChecked = false;

  /**
   * Starts with no license key, so the key is found later through getRuntimeLicense or
   * setRuntimeLicense, or stays null for the first check.
   */
  public Sshreversetunnel() {
    this(null);
  }

  /**
   * Builds the lock and engine, then applies defaults: local port 0, password authentication,
   * compression "none,zlib", the listed cipher preference, empty host, user and password, SSH port
   * 22 and timeout 60. A CoreException from any default setter is swallowed, and the defaults
   * after it are skipped.
   */
  public Sshreversetunnel(String runtimeLicense) {
    engine = null;
    lock = null;   
    this.runtimeLicense = runtimeLicense;
    
    try {
      lock = new Object();

      engine = new ReverseTunnelEngine(this, lock);
            
      engine.initializing = true;
        
      // GUI availability is passed only when the engine asks for it, and the value comes from
      // java.beans.Beans.
      if (engine.isGuiCheckRequired()) {
        engine.setGuiAvailable(Beans.isGuiAvailable());
      }
      engine.setLocalPort(0);
      engine.setSSHAuthMode(amPassword);
      engine.setSSHCompressionAlgorithms("none,zlib");
      engine.setSSHEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
      engine.setSSHHost("");
      engine.setSSHPassword("");
      engine.setSSHPort(22);
      engine.setSSHUser("");
      engine.setTimeout(60);
    } catch(CoreException ex) {
    }
    // Sits outside the try, so initializing is cleared even when a default setter threw partway
    // through.
    engine.initializing = false;      
  }
  

  /**
   * Builds a new SSHRTChannelMap around the engine's channel collection on each call.
   */
  public SSHRTChannelMap getChannels() {
    return new SSHRTChannelMap(engine.getChannels(), true);
  }

  public boolean isConnected() {
    return engine.isConnected();
  }

  /**
   * Same shape as every setter here: the engine does the work, and a CoreException is rethrown
   * wrapped in MelbeVanException, so callers only handle that one checked type.
   */
  public void setConnected(boolean connected) throws MelbeVanException {
    try {
      engine.setConnected(connected);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Returns a new Firewall wrapper on each call, or null when the engine has no firewall settings.
   */
  public Firewall getFirewall() {
    FirewallSettings tmp = engine.getFirewall();
    return tmp != null ? new Firewall(tmp) : null;
  }
  public void setFirewall(Firewall firewall) throws MelbeVanException {
    try {
      // Null clears the engine's firewall. Any other value is converted with toFirewallSettings before it is
      // handed over.
      engine.setFirewall(firewall != null ? firewall.toFirewallSettings() : null);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }
  
  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws MelbeVanException {
    try {
      engine.setLocalHost(localHost);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int localPort) throws MelbeVanException {
    try {
      engine.setLocalPort(localPort);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Mirrors getFirewall: a new Certificate wraps the engine's data, and null passes straight
   * through.
   */
  public Certificate getSSHAcceptServerHostKey() {
    CertificateData tmp = engine.getSSHAcceptServerHostKey();
    return tmp != null ? new Certificate(tmp) : null;
  }
  /**
   * Unwraps the Certificate with getImpl before handing it to the engine; null is passed on as
   * null.
   */
  public void setSSHAcceptServerHostKey(Certificate sshacceptserverhostkey) throws MelbeVanException {
    try {
      engine.setSSHAcceptServerHostKey(sshacceptserverhostkey != null ? sshacceptserverhostkey.getImpl() : null);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }
  
  /**
   * Returns whatever the engine stores, normally one of the am constants above.
   */
  public int getSSHAuthMode() {
    return engine.getSSHAuthMode();
  }

  public void setSSHAuthMode(int sshauthmode) throws MelbeVanException {
    try {
      engine.setSSHAuthMode(sshauthmode);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  public Certificate getSSHCert() {
    CertificateData tmp = engine.getSSHCert();
    return tmp != null ? new Certificate(tmp) : null;
  }
  /**
   * Same unwrapping as setSSHAcceptServerHostKey, applied to the client certificate.
   */
  public void setSSHCert(Certificate sshcert) throws MelbeVanException {
    try {
      engine.setSSHCert(sshcert != null ? sshcert.getImpl() : null);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }
  
  /**
   * Comma-separated list; the constructor default is "none,zlib".
   */
  public String getSSHCompressionAlgorithms() {
    return engine.getSSHCompressionAlgorithms();
  }

  public void setSSHCompressionAlgorithms(String sshcompressionalgorithms) throws MelbeVanException {
    try {
      engine.setSSHCompressionAlgorithms(sshcompressionalgorithms);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Comma-separated cipher names in the order set, starting from the constructor's default list.
   */
  public String getSSHEncryptionAlgorithms() {
    return engine.getSSHEncryptionAlgorithms();
  }

  public void setSSHEncryptionAlgorithms(String sshencryptionalgorithms) throws MelbeVanException {
    try {
      engine.setSSHEncryptionAlgorithms(sshencryptionalgorithms);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  public String getSSHHost() {
    return engine.getSSHHost();
  }

  public void setSSHHost(String sshhost) throws MelbeVanException {
    try {
      engine.setSSHHost(sshhost);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Returns the stored password as a plain String from the engine.
   */
  public String getSSHPassword() {
    return engine.getSSHPassword();
  }

  public void setSSHPassword(String sshpassword) throws MelbeVanException {
    try {
      engine.setSSHPassword(sshpassword);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * The constructor sets this to 22.
   */
  public int getSSHPort() {
    return engine.getSSHPort();
  }

  public void setSSHPort(int sshport) throws MelbeVanException {
    try {
      engine.setSSHPort(sshport);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  public String getSSHUser() {
    return engine.getSSHUser();
  }

  public void setSSHUser(String sshuser) throws MelbeVanException {
    try {
      engine.setSSHUser(sshuser);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * The constructor sets this to 60.
   */
  public int getTimeout() {
    return engine.getTimeout();
  }

  public void setTimeout(int timeout) throws MelbeVanException {
    try {
      engine.setTimeout(timeout);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }


  /**
   * A non-empty stored key is returned as is. Otherwise LicenseChecker.checkMachineKey is asked,
   * and its result is stored. Any exception it throws is swallowed, and null becomes "". For
   * example, with no key and a throwing check, the caller gets "", the field stays null, and the
   * next call asks again.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(19, Sshreversetunnel.class, new int[1]);
    }
    catch (Exception e) {
    }
    return (runtimeLicense == null)?"":runtimeLicense;
  }
  /**
   * A null or empty key is ignored. "-" is first stored as non-empty, then replaced with null by
   * the second test, so it clears the key. The runtimeLicenseChecked flag is not reset, so a key
   * set after the check has passed is not checked again.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0)
      runtimeLicense = key;
    if ("-".equals(key))
      runtimeLicense = null;
  }


  /**
   * Guard shared by every action method: the first call on an instance runs checkRuntimeKey with
   * the current key and then sets the flag, so later calls skip the check. A CoreException from
   * the check or the engine becomes a MelbeVanException.
   */
  public void cancelForwarding(String bindAddress, int bindPort) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.cancelForwarding(bindAddress, bindPort);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Runs the shared license guard, then passes the channel id unchanged to the engine.
   */
  public void closeChannel(String channelId) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.closeChannel(channelId);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  public String config(String configurationString) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      // The case-insensitive "NodeID" query is answered by LicenseBase and never reaches the
      // engine. It still runs only after the license check.
      if ("NodeID".equalsIgnoreCase(configurationString))
         return LicenseBase.LIC_GETNODEID();
       // Any other query string goes to the engine unchanged, and its reply is returned.
       return engine.config(configurationString);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Turns a string into bytes through the engine; encodePacket goes the other way.
   */
  public byte[] decodePacket(String input) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.decodePacket(input);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Even this event-pump call runs the license guard, so it can fail with MelbeVanException before
   * any event is processed.
   */
  public void doEvents() throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.doEvents();
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Turns bytes into a string through the engine; decodePacket goes the other way.
   */
  public String encodePacket(byte[] packet) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.encodePacket(packet);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Runs the license guard, then delegates with no arguments.
   */
  public void exchangeKeys() throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.exchangeKeys();
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Reads one named field from a packet as a String; getSSHParamBytes reads the same lookup as raw
   * bytes.
   */
  public String getSSHParam(byte[] packet, String field) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.getSSHParam(packet, field);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Byte form of getSSHParam: the same packet and field arguments, with the engine's bytes
   * returned as they are.
   */
  public byte[] getSSHParamBytes(byte[] packet, String field) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.getSSHParamBytes(packet, field);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Runs the license guard, then hands the bind address and port, plus the destination host and
   * port, to the engine unchanged.
   */
  public void requestForwarding(String bindAddress, int bindPort, String destHost, int destPort) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.requestForwarding(bindAddress, bindPort, destHost, destPort);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Resets only engine state; the license key, the runtimeLicenseChecked flag and the listener
   * belong to this wrapper and are left as they were.
   */
  public void reset() throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.reset();
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Runs the license guard, then passes the channel id and data array to the engine.
   */
  public void sendChannelData(String channelId, byte[] data) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.sendChannelData(channelId, data);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Returns the packet bytes the engine produces after setting the field.
   */
  public byte[] setSSHParam(byte[] packet, String field, String value) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.setSSHParam(packet, field, value);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Runs the license guard, then delegates to the engine's logoff.
   */
  public void SSHLogoff() throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.SSHLogoff();
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * Runs the license guard, then passes the remote host and port to the engine's logon.
   */
  public void SSHLogon(String remoteHost, int remotePort) throws MelbeVanException {
    try {
      if (!runtimeLicenseChecked) {
        LicenseChecker.checkRuntimeKey(19, Sshreversetunnel.class, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.SSHLogon(remoteHost, remotePort);
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }


  /**
   * Skips the license guard, and the null test covers an engine whose construction failed.
   */
  public void dispose() throws MelbeVanException {
    try {
      if (engine != null)
        engine.dispose();
    } catch (CoreException ex) {
      throw new MelbeVanException(ex);
    }
  }

  /**
   * super.finalize runs in the finally block, so it still runs when dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      this.dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Pattern shared by the fire methods: nothing is built without a listener. A Throwable from the
   * listener is wrapped in a CoreException with code -1 and an "External application error: "
   * message, sent to the listener as an error event, and then reported to the engine with
   * reportError.
   */
  public void fireConnected(int statusCode, String description) {

    if (eventListener != null) {
    SshreversetunnelConnectedEvent e = new SshreversetunnelConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

    
      try {    
        eventListener.connected(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * Copies the connection event name, status code and description into the event before calling
   * the listener; a listener exception takes the shared error path.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {

    if (eventListener != null) {
    SshreversetunnelConnectionStatusEvent e = new SshreversetunnelConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

    
      try {    
        eventListener.connectionStatus(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * Same shape as fireConnected, calling the listener's disconnected handler.
   */
  public void fireDisconnected(int statusCode, String description) {

    if (eventListener != null) {
    SshreversetunnelDisconnectedEvent e = new SshreversetunnelDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

    
      try {    
        eventListener.disconnected(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * Unlike the other fire methods, a failure inside the error handler is not turned into another
   * error event, because that would call the same handler again; it only goes to
   * engine.reportError.
   */
  public void fireError(int errorCode, String description) {

    if (eventListener != null) {
    SshreversetunnelErrorEvent e = new SshreversetunnelErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

    
      try {    
        eventListener.error(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * cancel is an in/out flag: element 0 seeds e.cancel, and the listener's value is copied back
   * for the engine. For example, the engine passes {false}, the listener sets e.cancel to true,
   * and cancel[0] comes back true.
   */
  public void fireReconnectAttempt(String remoteHost, int remotePort, int retryCount, int retriesRemaining, int maxRetryCount, int retryInterval, int retryType, int remoteListeningPort, boolean[] cancel) {

    if (eventListener != null) {
    SshreversetunnelReconnectAttemptEvent e = new SshreversetunnelReconnectAttemptEvent(this);
      e.host = remoteHost;
      e.port = remotePort;
      e.retryCount = retryCount;
      e.retriesRemaining = retriesRemaining;
      e.maxRetryCount = maxRetryCount;
      e.retryInterval = retryInterval;
      e.retryType = retryType;
      e.remoteListeningPort = remoteListeningPort;
      e.cancel = cancel[0];

    
      try {    
        eventListener.reconnectAttempt(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      
    // Runs after the catch, so a value the listener set before throwing still reaches the engine.
    cancel[0] = e.cancel;
    }
  }
  
  /**
   * Carries only the channel id; a listener exception takes the shared error path.
   */
  public void fireSSHChannelClosed(String channelId) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelClosedEvent e = new SshreversetunnelSSHChannelClosedEvent(this);
      e.channelId = channelId;

    
      try {    
        eventListener.SSHChannelClosed(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * Passes the received data array to the listener as it is.
   */
  public void fireSSHChannelData(String channelId, byte[] channelData) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelDataEvent e = new SshreversetunnelSSHChannelDataEvent(this);
      e.channelId = channelId;
      e.channelData = channelData;

    
      try {    
        eventListener.SSHChannelData(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * Same single-field shape as fireSSHChannelClosed, calling the EOF handler.
   */
  public void fireSSHChannelEOF(String channelId) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelEOFEvent e = new SshreversetunnelSSHChannelEOFEvent(this);
      e.channelId = channelId;

    
      try {    
        eventListener.SSHChannelEOF(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * Same single-field shape, calling the opened handler.
   */
  public void fireSSHChannelOpened(String channelId) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelOpenedEvent e = new SshreversetunnelSSHChannelOpenedEvent(this);
      e.channelId = channelId;

    
      try {    
        eventListener.SSHChannelOpened(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * accept works like cancel in fireReconnectAttempt: seeded from accept[0] and copied back after
   * the listener. Without a listener the array is untouched, so the engine's initial value stands.
   */
  public void fireSSHChannelOpenRequest(String channelId, String service, String connectedAddress, int connectedPort, String originAddress, int originPort, boolean[] accept) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelOpenRequestEvent e = new SshreversetunnelSSHChannelOpenRequestEvent(this);
      e.channelId = channelId;
      e.service = service;
      e.connectedAddress = connectedAddress;
      e.connectedPort = connectedPort;
      e.originAddress = originAddress;
      e.originPort = originPort;
      e.accept = accept[0];

    
      try {    
        eventListener.SSHChannelOpenRequest(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      
    accept[0] = e.accept;
    }
  }
  
  /**
   * Same single-field shape, calling the ready-to-send handler.
   */
  public void fireSSHChannelReadyToSend(String channelId) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelReadyToSendEvent e = new SshreversetunnelSSHChannelReadyToSendEvent(this);
      e.channelId = channelId;

    
      try {    
        eventListener.SSHChannelReadyToSend(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * success is seeded from success[0] and copied back after the listener, including when the
   * listener threw.
   */
  public void fireSSHChannelRequest(String channelId, String requestType, byte[] packet, boolean[] success) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelRequestEvent e = new SshreversetunnelSSHChannelRequestEvent(this);
      e.channelId = channelId;
      e.requestType = requestType;
      e.packet = packet;
      e.success = success[0];

    
      try {    
        eventListener.SSHChannelRequest(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      
    success[0] = e.success;
    }
  }
  
  /**
   * Unlike fireSSHChannelRequest, nothing is copied back, so the listener cannot change the
   * outcome here.
   */
  public void fireSSHChannelRequested(String channelId, String requestType, byte[] packet) {

    if (eventListener != null) {
    SshreversetunnelSSHChannelRequestedEvent e = new SshreversetunnelSSHChannelRequestedEvent(this);
      e.channelId = channelId;
      e.requestType = requestType;
      e.packet = packet;

    
      try {    
        eventListener.SSHChannelRequested(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }
  
  /**
   * The listener may replace the packet; e.packet is written back into packetToSend[0], so the
   * engine reads the listener's value.
   */
  public void fireSSHCustomAuth(String[] packetToSend) {

    if (eventListener != null) {
    SshreversetunnelSSHCustomAuthEvent e = new SshreversetunnelSSHCustomAuthEvent(this);
      e.packet = packetToSend[0];

    
      try {    
        eventListener.SSHCustomAuth(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      
    packetToSend[0] = e.packet;
    }
  }
  
  /**
   * response[0] seeds the event and receives the listener's answer; echoResponse is passed in only
   * and never copied back.
   */
  public void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse) {

    if (eventListener != null) {
    SshreversetunnelSSHKeyboardInteractiveEvent e = new SshreversetunnelSSHKeyboardInteractiveEvent(this);
      e.name = name;
      e.instructions = instructions;
      e.prompt = prompt;
      e.response = response[0];
      e.echoResponse = echoResponse;

    
      try {    
        eventListener.SSHKeyboardInteractive(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      
    response[0] = e.response;
    }
  }
  
  /**
   * The listener's decision on the host key is returned through accept[0]; with no listener,
   * accept[0] keeps the value the engine set.
   */
  public void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept) {

    if (eventListener != null) {
    SshreversetunnelSSHServerAuthenticationEvent e = new SshreversetunnelSSHServerAuthenticationEvent(this);
      e.hostKey = hostKey;
      e.fingerprint = fingerprint;
      e.keyAlgorithm = keyAlgorithm;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];

    
      try {    
        eventListener.SSHServerAuthentication(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      
    accept[0] = e.accept;
    }
  }
  
  /**
   * Passes the message through as it is; a listener exception takes the shared error path.
   */
  public void fireSSHStatus(String message) {

    if (eventListener != null) {
    SshreversetunnelSSHStatusEvent e = new SshreversetunnelSSHStatusEvent(this);
      e.message = message;

    
      try {    
        eventListener.SSHStatus(e);
      } catch (Throwable e_) {
        CoreException ex = new CoreException(e_, -1, "External application error: " + e_.getMessage());
        SshreversetunnelErrorEvent err = new SshreversetunnelErrorEvent(this);
        err.errorCode = ex.getCode();
        err.description = ex.getMessage();
        eventListener.error(err);
        engine.reportError(ex);
      }
      

    }
  }

  /**
   * A second call replaces the current listener instead of throwing, because only one is held. The
   * method locks on this instance, not on the engine lock.
   */
  public synchronized void addSshreversetunnelEventListener(SshreversetunnelEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  /**
   * Clears the listener only when the same instance is passed, compared by reference; any other
   * argument leaves it in place.
   */
  public synchronized void removeSshreversetunnelEventListener(SshreversetunnelEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }

}
