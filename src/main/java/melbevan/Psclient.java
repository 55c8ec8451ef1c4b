/*
 * Exposes a ClientEngine as a serializable JavaBean. The constructor builds the engine, hands it
 * this bean and a lock object, and loads the SSH defaults. Each property getter and setter
 * forwards to the engine, and setters rethrow engine ErrorInfo as MelbeVanException. Operation
 * methods such as execute and SSHLogon validate the runtime key through LicenseChecker once per
 * instance before forwarding. The fire methods turn their arguments into event objects for the
 * single registered listener, and any listener exception is routed back as an error event and to
 * engine.reportError.
 */
package melbevan;

import FenlaVik.CertificateData;
import FenlaVik.ClientEngine;
import FenlaVik.ComponentInterface;
import FenlaVik.ErrorInfo;
import FenlaVik.FirewallSettings;
import FenlaVik.LicenseChecker;
import FenlaVik.LicenseBase;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around ClientEngine. Every property and method delegates to the engine and turns
 * ErrorInfo into MelbeVanException. The non-property methods first check the runtime key, once
 * per instance.
 */
public class Psclient implements ComponentInterface, Serializable {
  
  private transient String unusedText = null;

  /**
   * Values for SSHAuthMode. The constructor's default is amPassword.
   */
  public static final int 
    amNone = 0,
    amMultiFactor = 1,
    amPassword = 2,
    amPublicKey = 3,
    amKeyboardInteractive = 4,
    amGSSAPIWithMic = 5;

    /**
     * The text comes from the shared AboutPropertyEditor rather than the engine, so it is the same
     * for every instance.
     */
    public String getAbout() {
      return AboutPropertyEditor.getAboutText();
    }
  
    /**
     * Ignores its argument. It exists because the About descriptor in PsclientBeanInfo names
     * setAbout, and PropertyDescriptor throws IntrospectionException when a named method is
     * missing.
     */
    public void setAbout(String s){}

  /**
   * Receives every property and operation call; it is created once in the constructor and not
   * reassigned anywhere in this class.
   */
  private ClientEngine engine;
  /**
   * Created in the constructor and passed to the engine together with this bean, so both sides
   * hold the same object.
   */
  private Object lock = null;

  /**
   * Only one listener is kept. The field is transient, so a deserialized bean has none and fires
   * no events until one is added.
   */
  private transient PsclientEventListener eventListener = null;

  /**
   * Same as passing a null key, so getRuntimeLicense later falls back to the machine key lookup.
   */
  public Psclient() {
    this(null);
  }

  /**
   * Field initializers, including runtimeLicense = null further down, run before this body, so the
   * key stored here is not overwritten.
   */
  public Psclient(String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;

    try {
      lock = new Object();
      engine = new ClientEngine(this, lock);
      // settingDefaults is true only while the defaults below are applied.
      engine.settingDefaults = true;
      
      // The GUI flag is pushed only when the engine asks for it, using the java.beans design-time
      // check.
      if (engine.isGuiCheckEnabled())
        engine.setGuiAvailable(Beans.isGuiAvailable());
      
      //init default values
      engine.setLocalPort(0);
      // Password authentication is the starting mode, value 2 of the constants above.
      engine.setSSHAuthMode(amPassword);
      engine.setSSHCompressionAlgorithms("zlib,none");
      engine.setSSHEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
      engine.setSSHHost("");
      engine.setSSHKeyExchangeAlgorithms("diffie-hellman-group14-sha1,diffie-hellman-group1-sha1,diffie-hellman-group-exchange-sha256,diffie-hellman-group-exchange-sha1");
      engine.setSSHMacAlgorithms("hmac-sha1,hmac-md5,hmac-sha2-256,hmac-sha2-512,hmac-ripemd160,hmac-sha1-96,hmac-md5-96,hmac-sha2-256-96,hmac-sha2-512-96,hmac-ripemd160-96");
      engine.setSSHPassword("");
      // 22 is the standard SSH port.
      engine.setSSHPort(22);
      engine.setSSHPublicKeyAlgorithms("ssh-rsa,ssh-dss,x509v3-sign-rsa,x509v3-sign-dss,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521");
      engine.setSSHUser("");
      engine.setTimeout(60);
    } catch (ErrorInfo ei) {
    }
    // The flag is cleared outside the try, so it goes off even when a default setter throws
    // ErrorInfo; in that case the setters after the failing one are skipped.
    engine.settingDefaults = false;
  }

  public boolean isConnected() {
    return engine.isConnected();
  }

  /**
   * Per the bean description, true or false triggers a connection or a disconnection in the
   * engine, and engine errors surface as MelbeVanException.
   */
  public void setConnected(boolean connected) throws MelbeVanException {
    try {
      engine.setConnected(connected);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  /**
   * Wraps the engine's FirewallSettings in a new Firewall on each call; a null from the engine
   * stays null.
   */
  public Firewall getFirewall() {
    FirewallSettings ret = engine.getFirewall();
    return (ret != null) ? new Firewall(ret) : null;
  }

  public void setFirewall(Firewall val) throws MelbeVanException {
    try {
      // A null argument is passed on as null; otherwise the wrapper is converted with
      // toFirewallSettings.
      engine.setFirewall(val != null ? val.toFirewallSettings() : null);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String val) throws MelbeVanException {
    try {
      engine.setLocalHost(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int val) throws MelbeVanException {
    try {
      engine.setLocalPort(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  /**
   * Each call wraps the engine's current object in a new PSPropertyMap.
   */
  public PSPropertyMap getPSObject() {
    return new PSPropertyMap(engine.getPSObject(), true);
  }

  public String getPSObjectBaseType() {
    return engine.getPSObjectBaseType();
  }

  public int getPSObjectCount() {
    return engine.getPSObjectCount();
  }

  public int getPSObjectIndex() {
    return engine.getPSObjectIndex();
  }

  /**
   * Selects the output object that the PSObject getters report; this class does no range check of
   * its own.
   */
  public void setPSObjectIndex(int val) throws MelbeVanException {
    try {
      engine.setPSObjectIndex(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getPSObjectValue() {
    return engine.getPSObjectValue();
  }

  /**
   * Uses the same null-preserving wrap as getSSHCert, applied to the host key the engine is told
   * to accept.
   */
  public Certificate getSSHAcceptServerHostKey() {
    CertificateData ret = engine.getSSHAcceptServerHostKey();
    return (ret != null) ? new Certificate(ret) : null;
  }

  public void setSSHAcceptServerHostKey(Certificate val) throws MelbeVanException {
    try {
      // Passes the certificate's getImpl data, or null when no certificate is given.
      engine.setSSHAcceptServerHostKey(val != null ? val.getImpl() : null);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public int getSSHAuthMode() {
    return engine.getSSHAuthMode();
  }

  /**
   * Any int is forwarded unchanged; the am* constants define the values 0 to 5.
   */
  public void setSSHAuthMode(int val) throws MelbeVanException {
    try {
      engine.setSSHAuthMode(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  /**
   * Each call builds a new Certificate around the engine's data, or returns null when the engine
   * has none.
   */
  public Certificate getSSHCert() {
    CertificateData ret = engine.getSSHCert();
    return (ret != null) ? new Certificate(ret) : null;
  }
  public void setSSHCert(Certificate val) throws MelbeVanException {
    try {
      engine.setSSHCert(val != null ? val.getImpl() : null);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHCompressionAlgorithms() {
    return engine.getSSHCompressionAlgorithms();
  }

  public void setSSHCompressionAlgorithms(String val) throws MelbeVanException {
    try {
      engine.setSSHCompressionAlgorithms(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHEncryptionAlgorithms() {
    return engine.getSSHEncryptionAlgorithms();
  }

  /**
   * The list travels as one comma-separated string; this class neither splits nor checks it.
   */
  public void setSSHEncryptionAlgorithms(String val) throws MelbeVanException {
    try {
      engine.setSSHEncryptionAlgorithms(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHHost() {
    return engine.getSSHHost();
  }

  public void setSSHHost(String val) throws MelbeVanException {
    try {
      engine.setSSHHost(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHKeyExchangeAlgorithms() {
    return engine.getSSHKeyExchangeAlgorithms();
  }

  public void setSSHKeyExchangeAlgorithms(String val) throws MelbeVanException {
    try {
      engine.setSSHKeyExchangeAlgorithms(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHMacAlgorithms() {
    return engine.getSSHMacAlgorithms();
  }

  public void setSSHMacAlgorithms(String val) throws MelbeVanException {
    try {
      engine.setSSHMacAlgorithms(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHPassword() {
    return engine.getSSHPassword();
  }

  public void setSSHPassword(String val) throws MelbeVanException {
    try {
      engine.setSSHPassword(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public int getSSHPort() {
    return engine.getSSHPort();
  }

  public void setSSHPort(int val) throws MelbeVanException {
    try {
      engine.setSSHPort(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHPublicKeyAlgorithms() {
    return engine.getSSHPublicKeyAlgorithms();
  }

  public void setSSHPublicKeyAlgorithms(String val) throws MelbeVanException {
    try {
      engine.setSSHPublicKeyAlgorithms(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public String getSSHUser() {
    return engine.getSSHUser();
  }

  public void setSSHUser(String val) throws MelbeVanException {
    try {
      engine.setSSHUser(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  public int getTimeout() {
    return engine.getTimeout();
  }

  public void setTimeout(int val) throws MelbeVanException {
    try {
      engine.setTimeout(val);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  /**
   * Holds the key used by the runtime check; a null or empty value makes getRuntimeLicense look
   * one up.
   */
  private String runtimeLicense = null;

  /**
   * Returns the stored key if it is non-empty. Otherwise it asks LicenseChecker for a machine key,
   * caches the result in the field, and returns "" when the lookup throws or yields null. An empty
   * or null field triggers the lookup again on the next call.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      runtimeLicense = LicenseChecker.checkMachineKey(11, Psclient.class, new int[1]);
    } catch (Exception e) {}
    return (runtimeLicense != null) ? runtimeLicense : ""; 
  }

  /**
   * Null and empty strings leave the key unchanged. The string "-" first passes the length test
   * and is then reset to null, so setRuntimeLicense("-") followed by getRuntimeLicense() performs
   * the machine key lookup.
   */
  public void setRuntimeLicense(String s) {
    if (s != null && s.length() > 0) {
      runtimeLicense = s;
    }
    if ("-".equals(s)) {
      runtimeLicense = null;
    }
  }

  /**
   * Set only after checkRuntimeKey returns normally, so a check that throws is repeated on the
   * next call. The check reads the field directly, and once this flag is true a key set later is
   * not checked.
   */
  private boolean licenseChecked = false;
  /**
   * Runs the one-time key check, then asks the engine to clear its output.
   */
  public void clearOutput() throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.clearOutput();
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * Runs the key check first. It answers "NodeID", in any letter case, from LicenseBase without
   * involving the engine; every other string goes to engine.config, and that result is returned.
   */
  public String config(String configurationString) throws MelbeVanException {
    String ret = "";
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      if ("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      }
      ret = engine.config(configurationString);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
    return ret;
  }
  
  /**
   * Runs the one-time key check, then lets the engine process its pending events.
   */
  public void doEvents() throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * Runs the one-time key check, then forwards the command to the engine unchanged.
   */
  public void execute(String command) throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.execute(command);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * Looks up a property by name in the engine rather than through the typed getters, after the key
   * check.
   */
  public String getPropertyValue(String propertyName) throws MelbeVanException {
    String ret = "";
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      ret = engine.getPropertyValue(propertyName);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
    return ret;
  }
  
  /**
   * Runs the one-time key check, then asks the engine to interrupt.
   */
  public void interrupt() throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * Runs the one-time key check, then resets the engine.
   */
  public void reset() throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * Runs the one-time key check, then forwards to engine.sshLogoff.
   */
  public void SSHLogoff() throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.sshLogoff();
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * host and port go straight to the engine; this method does not store them in SSHHost or
   * SSHPort.
   */
  public void SSHLogon(String host, int port) throws MelbeVanException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(11, Psclient.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.sshLogon(host, port);
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }
  
  /**
   * Skips the engine call when engine is null. Unlike the operations above, it performs no key
   * check.
   */
  public void dispose() throws MelbeVanException {
    try {
      if (engine != null)
        engine.dispose();
    } catch (ErrorInfo ei) {
      throw new MelbeVanException(ei);
    }
  }

  // Allow garbage collection to take care of unreleased resources.
  @Override
  protected void finalize() throws Throwable {
    // dispose runs first, and super.finalize still runs if dispose throws.
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Does nothing when no listener is set. A Throwable from the handler becomes an ErrorInfo with
   * code -1 and an "External application error: " message. That error goes to the same listener's
   * error handler and then to engine.reportError.
   */
  public void fireConnected(int statusCode, String description) {
    if (eventListener != null) {
      PsclientConnectedEvent s = new PsclientConnectedEvent(this);
      s.statusCode = statusCode;
      s.description = description;
      try {
        eventListener.connected(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
    }
  }
  
  /**
   * Uses the same delivery and failure routing as fireConnected, with connectionEvent added to the
   * event.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if (eventListener != null) {
      PsclientConnectionStatusEvent s = new PsclientConnectionStatusEvent(this);
      s.connectionEvent = connectionEvent;
      s.statusCode = statusCode;
      s.description = description;
      try {
        eventListener.connectionStatus(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
    }
  }
  
  /**
   * Uses the same delivery and failure routing as fireConnected, with a disconnected event.
   */
  public void fireDisconnected(int statusCode, String description) {
    if (eventListener != null) {
      PsclientDisconnectedEvent s = new PsclientDisconnectedEvent(this);
      s.statusCode = statusCode;
      s.description = description;
      try {
        eventListener.disconnected(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
    }
  }
  
  /**
   * A failure in the error handler goes only to engine.reportError, because calling error again
   * would hand the failure back to the handler that just threw.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      PsclientErrorEvent s = new PsclientErrorEvent(this);
      s.errorCode = errorCode;
      s.description = description;
      try {
        eventListener.error(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        engine.reportError(info);
      }
    }
  }
  
  /**
   * Delivers the base type and value of one output object, with the same failure routing as
   * fireConnected.
   */
  public void firePSObject(String baseType, String value) {
    if (eventListener != null) {
      PsclientPSObjectEvent s = new PsclientPSObjectEvent(this);
      s.baseType = baseType;
      s.value = value;
      try {
        eventListener.PSObject(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
    }
  }
  
  /**
   * response is a one-element in/out array. Element 0 seeds the event and receives whatever the
   * handler left, so an input of "" with a handler that sets "abc" gives response[0] = "abc". The
   * copy-back also runs after a caught handler exception.
   */
  public void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse) {
    if (eventListener != null) {
      PsclientSSHKeyboardInteractiveEvent s = new PsclientSSHKeyboardInteractiveEvent(this);
      s.name = name;
      s.instructions = instructions;
      s.prompt = prompt;
      s.response = response[0]; //[In/Out].
      s.echoResponse = echoResponse;
      try {
        eventListener.SSHKeyboardInteractive(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
      response[0] = s.response; //[In/Out].
    }
  }
  
  /**
   * accept works like response in fireSSHKeyboardInteractive: accept[0] true in, with a handler
   * that sets false, gives accept[0] false. hostKey is assigned by reference, so the handler sees
   * the caller's array.
   */
  public void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (eventListener != null) {
      PsclientSSHServerAuthenticationEvent s = new PsclientSSHServerAuthenticationEvent(this);
      s.hostKey = hostKey;
      s.fingerprint = fingerprint;
      s.keyAlgorithm = keyAlgorithm;
      s.certSubject = certSubject;
      s.certIssuer = certIssuer;
      s.status = status;
      s.accept = accept[0]; //[In/Out].
      try {
        eventListener.SSHServerAuthentication(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
      accept[0] = s.accept; //[In/Out].
    }
  }
  
  /**
   * Delivers one status message, with the same failure routing as fireConnected.
   */
  public void fireSSHStatus(String message) {
    if (eventListener != null) {
      PsclientSSHStatusEvent s = new PsclientSSHStatusEvent(this);
      s.message = message;
      try {
        eventListener.SSHStatus(s);
      } catch (Throwable t) {
        ErrorInfo info = new ErrorInfo(t, -1, "External application error: " + t.getMessage());
        PsclientErrorEvent errorEvent = new PsclientErrorEvent(this);
        errorEvent.errorCode = info.getCode();
        errorEvent.description = info.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(info);
      }
    }
  } 
  
  /**
   * Replaces any previous listener rather than adding to a list; this method never throws the
   * declared TooManyListenersException.
   */
  public synchronized void addPsclientEventListener(PsclientEventListener l) throws TooManyListenersException {
    eventListener = l;
  }
  
  /**
   * Clears the listener only when l is the current one, compared by identity; any other argument
   * is ignored.
   */
  public synchronized void removePsclientEventListener(PsclientEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }

}
