/*
 * Wraps a SshdaemonEngine as a JavaBean-style SSH server component. Property getters and setters
 * forward to the engine and rethrow its InternalException as MelbeVanException. The public
 * operations do the same after a one-time runtime license check. The engine calls back into the
 * fire methods through SshdaemonCallbacks; each builds an event and hands it to the single
 * registered listener. For request-style events, the listener's answers are copied back into the
 * one-element arrays the engine passed in. A listener failure becomes an error event for that same
 * listener and is also reported to the engine.
 */
package melbevan;

import FenlaVik.CertificateData;
import FenlaVik.SshdaemonEngine;
import FenlaVik.InternalException;
import FenlaVik.SshdaemonCallbacks;
import FenlaVik.LicenseChecker;
import FenlaVik.LicenseBase;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Although the class is Serializable, eventListener and unusedText are transient, so a
 * deserialized instance has no listener until one is added again.
 */
public class Sshdaemon implements SshdaemonCallbacks, Serializable {

  private transient String unusedText = null;

  /**
   * Returns the text supplied by AboutPropertyEditor rather than any per-instance value; the
   * paired setter ignores its argument.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String aboutString) {
    // (read-only) set implementation prevents changing default;
  }

  /**
   * Holds all server state; every property and operation delegates to it, and dispose releases it.
   */
  private SshdaemonEngine engine = null;
  /**
   * Handed to the engine at construction; nothing in this class synchronizes on it.
   */
  private java.lang.Object lock = null;
  /**
   * The one listener the fire methods notify; while it is null, every event is dropped without
   * building an event object.
   */
  private transient SshdaemonEventListener eventListener = null;
  /**
   * License string passed to the first operation's check; null or empty makes getRuntimeLicense
   * try to obtain one from LicenseChecker.
   */
  private String runtimeLicense = null;
  /**
   * Set once the first operation's license check passes, so later operations skip the check;
   * nothing here resets it. If the check throws, it stays false and the next operation checks
   * again.
   */
  private boolean runtimeKeyChecked = false;

  /**
   * Passes a null license, which leaves runtimeLicense unset until setRuntimeLicense or
   * getRuntimeLicense fills it.
   */
  public Sshdaemon() {
    this(null);
  }

  /**
   * Builds the engine with this object as its callback target, then applies defaults while the
   * engine is flagged as in design mode.
   */
  public Sshdaemon(String massRuntimeLicense) {
    runtimeLicense = massRuntimeLicense;

    try {
      lock = new java.lang.Object();
      engine = new SshdaemonEngine(this, lock);

      engine.inDesignMode = true;
      // Bean mode is only ever turned off here, never on: when it is already on, it stays on only
      // if Beans reports that a GUI is available.
      if (engine.getBeanmode()) {
        engine.setBeanmode(Beans.isGuiAvailable());
      }

      // Defaults are password and public-key authentication, a timeout of 60, an empty
      // keyboard-interactive message, port 22 and none or zlib compression.
      engine.setDefaultAuthMethods("password,publickey");
      engine.setDefaultTimeout(60);
      engine.setKeyboardInteractiveMessage("");
      engine.setLocalPort(22);
      engine.setSSHCompressionAlgorithms("none,zlib");
      // Comma-separated SSH cipher names offered by default; setSSHEncryptionAlgorithms replaces
      // the whole list.
      engine.setSSHEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
    } catch (InternalException ex) { }
    // Runs after the try, so design mode is cleared even when a default is rejected. An
    // InternalException from any default above is discarded, and the defaults after the failing
    // one are not applied.
    engine.inDesignMode = false;
  }

      /**
       * Builds a new wrapper over the engine's channel collection on each call; the second
       * argument is true here and for connections, but false for the prompt list.
       */
      public SSHChannelMap getChannels() {
        return new SSHChannelMap(engine.getChannels(), true);
    }

    public int getConnectionBacklog() {
        return engine.getConnectionBacklog();
    }

    /**
     * Every setter follows this pattern: the engine validates and applies the value, and its
     * InternalException is rethrown wrapped in MelbeVanException, the only checked exception
     * callers see.
     */
    public void setConnectionBacklog(int iConnectionBacklog) throws MelbeVanException {
        try {

            engine.setConnectionBacklog(iConnectionBacklog);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    public SSHConnectionMap getConnections() {
        return new SSHConnectionMap(engine.getConnections(), true);
    }

    public String getDefaultAuthMethods() {
        return engine.getDefaultAuthMethods();
    }

    public void setDefaultAuthMethods(String sDefaultAuthMethods) throws MelbeVanException {
        try {

            engine.setDefaultAuthMethods(sDefaultAuthMethods);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    public int getDefaultTimeout() {
        return engine.getDefaultTimeout();
    }

    public void setDefaultTimeout(int iDefaultTimeout) throws MelbeVanException {
        try {

            engine.setDefaultTimeout(iDefaultTimeout);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    public String getKeyboardInteractiveMessage() {
        return engine.getKeyboardInteractiveMessage();
    }

    public void setKeyboardInteractiveMessage(String sKeyboardInteractiveMessage) throws MelbeVanException {
        try {

            engine.setKeyboardInteractiveMessage(sKeyboardInteractiveMessage);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    /**
     * Unlike the channel and connection maps, this wrapper is built with false as its second
     * argument.
     */
    public SSHPromptList getKeyboardInteractivePrompts() {
        return new SSHPromptList(engine.getKeyboardInteractivePrompts(), false);
    }

    public boolean isListening() {
        return engine.isListening();
    }

    /**
     * Listening is toggled through this property setter, which, like every setter here, skips the
     * runtime license check that the operations below perform.
     */
    public void setListening(boolean bListening) throws MelbeVanException {
        try {

            engine.setListening(bListening);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    public String getLocalHost() {
        return engine.getLocalHost();
    }

    public void setLocalHost(String sLocalHost) throws MelbeVanException {
        try {

            engine.setLocalHost(sLocalHost);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    public int getLocalPort() {
        return engine.getLocalPort();
    }

    public void setLocalPort(int iLocalPort) throws MelbeVanException {
        try {

            engine.setLocalPort(iLocalPort);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    /**
     * Wraps the engine's CertificateData in a new Certificate on each call; a null from the engine
     * is returned as null, not as an empty certificate.
     */
    public Certificate getSSHCert() {
        CertificateData cert = engine.getSSHCert();
        return cert != null ? new Certificate(cert) : null;
    }

    /**
     * Forwards the certificate's underlying CertificateData; a null argument is forwarded to the
     * engine as null.
     */
    public void setSSHCert(Certificate value) throws MelbeVanException {
        try {

            engine.setSSHCert(value != null ? value.getImpl() : null);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    public String getSSHCompressionAlgorithms() {
        return engine.getSSHCompressionAlgorithms();
    }

    public void setSSHCompressionAlgorithms(String sSSHCompressionAlgorithms) throws MelbeVanException {
        try {

            engine.setSSHCompressionAlgorithms(sSSHCompressionAlgorithms);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    /**
     * Returns the list currently set, which starts as the constructor's cipher list.
     */
    public String getSSHEncryptionAlgorithms() {
        return engine.getSSHEncryptionAlgorithms();
    }

    public void setSSHEncryptionAlgorithms(String sSSHEncryptionAlgorithms) throws MelbeVanException {
        try {

            engine.setSSHEncryptionAlgorithms(sSSHEncryptionAlgorithms);
        } catch (InternalException e) {
            throw new MelbeVanException(e);
        }
    }

    /**
     * Lazily fills an empty license from LicenseChecker.checkMachineKey and caches it for later
     * calls. Any exception there is swallowed, and the method never returns null. For example, if
     * runtimeLicense is "" and the checker throws, the field stays "" and "" is returned.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense == null || runtimeLicense.length() <= 0) {
            try {
                // One-element array handed to the checker; its content is not read afterwards.
                int[] aLineNos = new int[1];
                runtimeLicense = LicenseChecker.checkMachineKey(73, Sshdaemon.class, aLineNos);
            } catch (java.lang.Exception ex) {}
        }
        return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * Null or empty values are ignored and keep the current license; the string "-" is the only
     * way to clear it back to null.
     */
    public void setRuntimeLicense(String value) {
        if (value != null && value.length() > 0) {
            runtimeLicense = value;
        }
        // Runs after the assignment above, so "-" is first stored and then replaced by null. After
        // that, getRuntimeLicense asks checkMachineKey again.
        if ("-".equals(value)) {
            runtimeLicense = null;
        }
    }


  /* Methods */
  public void closeChannel(String connectionID) throws MelbeVanException {
    // Every operation from here through shutdown starts with this guard. Any InternalException
    // from the check or from the engine call is rethrown as MelbeVanException.
    try {
      if (!runtimeKeyChecked){
        // The check uses whatever runtimeLicense holds at this moment, so setRuntimeLicense must
        // be called before the first operation to affect it.
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.closeChannel(connectionID);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  /**
   * The name NodeID, in any letter case (for example "nodeid"), is answered by
   * LicenseBase.LIC_GETNODEID instead of the engine; every other string goes to engine.config.
   */
  public String config(String configurationString) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
      // Because equalsIgnoreCase is called on the constant, a null configurationString does not
      // throw here and is passed to engine.config.
      return ("NodeID".equalsIgnoreCase(configurationString)) ?
              LicenseBase.LIC_GETNODEID() :
                engine.config(configurationString);
      
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public void disconnect(String connectionID) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.disconnect(connectionID);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public void doEvents() throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.doEvents();
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public void exchangeKeys(String connectionID) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.exchangeKeys(connectionID);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  /**
   * Reads a named field from the given packet bytes through the engine; getSSHParamBytes is the
   * byte-array variant, and setSSHParam returns the array the engine produces.
   */
  public String getSSHParam(byte[] SSHpacket, String field) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    return engine.getSSHParam(SSHpacket, field);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public byte[] getSSHParamBytes(byte[] SSHpacket, String field) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    return engine.getSSHParamBytes(SSHpacket, field);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public String openChannel(String connectionID, String service) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    return engine.openChannel(connectionID, service);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public void reset() throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.reset();
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public void sendChannelData(String channelID, byte[] channelData) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.sendChannelData(channelID, channelData);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  /**
   * msgType and msgData reach the engine unchanged; this method does no range check on msgType.
   */
  public void sendSSHPacket(String connectionID, int msgType, byte[] msgData) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.sendSSHPacket(connectionID, msgType, msgData);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public byte[] setSSHParam(byte[] SSHpacket, String field, String value) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    return engine.setSSHParam(SSHpacket, field, value);
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  public void shutdown() throws MelbeVanException {
    try {
      if (!runtimeKeyChecked){
        LicenseChecker.checkRuntimeKey(73, Sshdaemon.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      
    engine.shutdown();
    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
    
  }

  /**
   * Unlike the operations above, dispose skips the license check and does nothing when engine is
   * null; finalize relies on it.
   */
  public void dispose() throws MelbeVanException {
    try {
      if (engine != null){
        engine.dispose();
      }

    } catch (InternalException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Releases the engine when the garbage collector finalizes this object, and still calls the
   * superclass finalizer if dispose throws.
   */
  protected void finalize() throws java.lang.Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Engine callback; it does nothing when no listener is set. A Throwable from the listener is
   * wrapped in an InternalException, sent to the same listener as an error event, and then
   * reported to the engine instead of being rethrown.
   */
  public void fireConnected(String connectionId, int statusCode, String description) {
    if (eventListener != null) {
      SshdaemonConnectedEvent e = new SshdaemonConnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connected(e);
      } catch (java.lang.Throwable exc) {
        // For example, a listener that throws with the message boom produces the text External
        // application error: boom for the InternalException.
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        // The error event goes to the listener that just failed. If error itself throws, that
        // exception leaves this method and reportError is not reached.
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  /**
   * accept is a one-element in/out array and must hold at least one element. Its value seeds the
   * event, the listener may change it, and the result is copied back. For example, the engine
   * passes {true}, the listener sets e.accept to false, and the engine then sees {false}.
   */
  public void fireConnectionRequest(String address, int port, boolean[] accept) {
    if (eventListener != null) {
      SshdaemonConnectionRequestEvent e = new SshdaemonConnectionRequestEvent(this);
      e.address = address;
      e.port = port;
      e.accept = accept[0];
      try {
        eventListener.connectionRequest(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
      // Outside the try, so the answer is written back even if the listener threw; a value it set
      // before failing is kept.
      accept[0] = e.accept;
    }
  }

  public void fireDisconnected(String connectionId, int statusCode, String description) {
    if (eventListener != null) {
      SshdaemonDisconnectedEvent e = new SshdaemonDisconnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.disconnected(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  /**
   * Unlike the other fire methods, a failing error listener is not sent another error event, which
   * would call error again; the failure goes only to engine.reportError.
   */
  public void fireError(String connectionId, int errorCode, String description) {
    if (eventListener != null) {
      SshdaemonErrorEvent e = new SshdaemonErrorEvent(this);
      e.connectionId = connectionId;
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        engine.reportError(le);
      }
    }
  }

  public void fireSSHChannelClosed(String connectionId, String channelId) {
    if (eventListener != null) {
      SshdaemonSSHChannelClosedEvent e = new SshdaemonSSHChannelClosedEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      try {
        eventListener.SSHChannelClosed(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  /**
   * The data array is handed to the listener as received; this method makes no copy.
   */
  public void fireSSHChannelDataIn(String connectionId, String channelId, byte[] data) {
    if (eventListener != null) {
      SshdaemonSSHChannelDataInEvent e = new SshdaemonSSHChannelDataInEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      e.data = data;
      try {
        eventListener.SSHChannelDataIn(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  public void fireSSHChannelEOF(String connectionId, String channelId) {
    if (eventListener != null) {
      SshdaemonSSHChannelEOFEvent e = new SshdaemonSSHChannelEOFEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      try {
        eventListener.SSHChannelEOF(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  public void fireSSHChannelOpened(String connectionId, String channelId) {
    if (eventListener != null) {
      SshdaemonSSHChannelOpenedEvent e = new SshdaemonSSHChannelOpenedEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      try {
        eventListener.SSHChannelOpened(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  /**
   * Uses the same in/out pattern as fireConnectionRequest: accept[0] seeds e.accept and receives
   * the listener's final value.
   */
  public void fireSSHChannelOpenRequest(String connectionId, String channelId, String service, byte[] parameters, boolean[] accept) {
    if (eventListener != null) {
      SshdaemonSSHChannelOpenRequestEvent e = new SshdaemonSSHChannelOpenRequestEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      e.service = service;
      e.parameters = parameters;
      e.accept = accept[0];
      try {
        eventListener.SSHChannelOpenRequest(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * Here the in/out flag is success rather than accept; fireSSHChannelRequested below carries the
   * same inputs but returns no answer.
   */
  public void fireSSHChannelRequest(String connectionId, String channelId, String requestType, byte[] packet, boolean[] success) {
    if (eventListener != null) {
      SshdaemonSSHChannelRequestEvent e = new SshdaemonSSHChannelRequestEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      e.requestType = requestType;
      e.packet = packet;
      e.success = success[0];
      try {
        eventListener.SSHChannelRequest(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
      success[0] = e.success;
    }
  }

  public void fireSSHChannelRequested(String connectionId, String channelId, String requestType, byte[] packet) {
    if (eventListener != null) {
      SshdaemonSSHChannelRequestedEvent e = new SshdaemonSSHChannelRequestedEvent(this);
      e.connectionId = connectionId;
      e.channelId = channelId;
      e.requestType = requestType;
      e.packet = packet;
      try {
        eventListener.SSHChannelRequested(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  /**
   * accept[0] seeds the event and, after the listener runs or fails, receives e.accept back.
   */
  public void fireSSHServiceRequest(String connectionId, String service, boolean[] accept) {
    if (eventListener != null) {
      SshdaemonSSHServiceRequestEvent e = new SshdaemonSSHServiceRequestEvent(this);
      e.connectionId = connectionId;
      e.service = service;
      e.accept = accept[0];
      try {
        eventListener.SSHServiceRequest(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
      accept[0] = e.accept;
    }
  }

  public void fireSSHStatus(String connectionId, String message) {
    if (eventListener != null) {
      SshdaemonSSHStatusEvent e = new SshdaemonSSHStatusEvent(this);
      e.connectionId = connectionId;
      e.message = message;
      try {
        eventListener.SSHStatus(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
    }
  }

  /**
   * Three values come back through one-element arrays: accept, partialSuccess and
   * availableMethods; the other arguments are inputs only. For example, the engine passes accept
   * {false}, a listener that approves sets e.accept to true, and accept[0] is true on return.
   */
  public void fireSSHUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String keyAlgorithm) {
    if (eventListener != null) {
      SshdaemonSSHUserAuthRequestEvent e = new SshdaemonSSHUserAuthRequestEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.service = service;
      e.authMethod = authMethod;
      e.authParam = authParam;
      e.accept = accept[0];
      e.partialSuccess = partialSuccess[0];
      e.availableMethods = availableMethods[0];
      e.keyAlgorithm = keyAlgorithm;
      try {
        eventListener.SSHUserAuthRequest(e);
      } catch (java.lang.Throwable exc) {
        InternalException le = new InternalException(exc, -1, "External application error: " + exc.getMessage());
        SshdaemonErrorEvent er = new SshdaemonErrorEvent(this);
        er.errorCode = le.getCode();
        er.description = le.getMessage();
        eventListener.error(er);
        engine.reportError(le);
      }
      // All three are copied back after the try, so whatever a failing listener set before it
      // threw is still returned to the engine.
      accept[0] = e.accept;
      partialSuccess[0] = e.partialSuccess;
      availableMethods[0] = e.availableMethods;
    }
  }


  /**
   * Replaces any previously added listener, since only one is kept.
   */
  synchronized public void addSshdaemonEventListener(SshdaemonEventListener value) throws TooManyListenersException {
    eventListener = value;
  }

  /**
   * Compares by identity, so only the same instance that was added clears the listener; passing
   * any other object changes nothing.
   */
  synchronized public void removeSshdaemonEventListener(SshdaemonEventListener value) {
    if (eventListener == value)
      eventListener = null;
  }

}
