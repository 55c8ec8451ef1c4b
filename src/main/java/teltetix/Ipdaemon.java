package teltetix;

import PridaRix.ByteUtil;
import PridaRix.CertificateImpl;
import PridaRix.Engine;
import PridaRix.EngineException;
import PridaRix.IpComponent;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps an Engine that does the listening and connection work; this class forwards properties and
 * methods to it, wraps EngineException in TelteTixException, and turns engine callbacks into
 * listener events.
 */
public class Ipdaemon implements IpComponent, Serializable {
  private transient String unusedString = null;
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * The About text is fixed, so any value set here is ignored.
   */
  public void setAbout(String unused) { }

  /**
     *   Creates the component using the installed runtime license.
     */
  public Ipdaemon() {
    // A null license makes getRuntimeLicense fall back to the machine key lookup.
    this(null);
  }

  /**
     *   Creates the component using the given runtime license.
     */
  public Ipdaemon(String newLicense) {
    try {
      runtimeLicense = newLicense;
      // The same lock object is handed to the Engine, so the component and the engine share one
      // monitor.
      lock = new Object[0];
      
      engine = new Engine(this, lock);
      // The default setters below run with initializing set, and line 54 clears it outside the
      // try, so the flag drops even if a setter throws.
      engine.initializing = true;
      if (engine.isDesignTime()) {
        engine.setGuiMode(Beans.isGuiAvailable());
      }
      
      // An empty EOL, MaxLineLength 2048, SSLStartMode 3 (sslNone) and LocalPort 0 are the
      // starting values the property docs describe.
      engine.setDefaultEOL(new byte[] {});
      engine.setDefaultIdleTimeout(0);
      engine.setDefaultMaxLineLength(2048);
      engine.setDefaultSingleLineMode(false);
      engine.setDefaultTimeout(0);
      engine.setKeepAlive(false);
      engine.setLinger(true);
      engine.setLocalPort(0);
      engine.setSSLAuthenticateClients(false);
      engine.setSSLStartMode(sslNone);
    }
    catch (EngineException ex) { }
    engine.initializing = false;
  }

  /**
     *   The number of connections allowed in the connection queue.
     */
  public int getConnectionBacklog() {
    return engine.getConnectionBacklog();
  }
  
  public void setConnectionBacklog(int newConnectionBacklog) throws TelteTixException {
    try { engine.setConnectionBacklog(newConnectionBacklog); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Information for each connection to the daemon.
     * 

     *   This property is read-only.
     */
  public ConnectionMap getConnections() {
    // A new ConnectionMap is built on every call, so keep the result instead of calling this
    // repeatedly in a loop.
    return new ConnectionMap(engine.getConnectionEntries(),true);
  }
  

  /**
     *   The end-of-line character sequence used to separate input lines.
     */
  public byte[] getDefaultEOL() {
    return engine.getDefaultEOL();
  }
  
  public void setDefaultEOL(byte[] newDefaultEOL) throws TelteTixException {
    // The array is cloned, so later changes by the caller do not reach the engine. Null is passed
    // through unchanged.
    try { engine.setDefaultEOL(newDefaultEOL == null ? null : newDefaultEOL.clone()); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   The default idle timeout for connections.
     */
  public int getDefaultIdleTimeout() {
    return engine.getDefaultIdleTimeout();
  }
  
  public void setDefaultIdleTimeout(int newDefaultIdleTimeout) throws TelteTixException {
    try { engine.setDefaultIdleTimeout(newDefaultIdleTimeout); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   The maximum length of input lines (2048 by default).
     */
  public int getDefaultMaxLineLength() {
    return engine.getDefaultMaxLineLength();
  }
  
  public void setDefaultMaxLineLength(int newDefaultMaxLineLength) throws TelteTixException {
    try { engine.setDefaultMaxLineLength(newDefaultMaxLineLength); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Whether the component is in line-by-line input mode.
     */
  public boolean isDefaultSingleLineMode() {
    return engine.isDefaultSingleLineMode();
  }
  
  public void setDefaultSingleLineMode(boolean newDefaultSingleLineMode) throws TelteTixException {
    try { engine.setDefaultSingleLineMode(newDefaultSingleLineMode); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   The default timeout for operations.
     */
  public int getDefaultTimeout() {
    return engine.getDefaultTimeout();
  }
  
  public void setDefaultTimeout(int newDefaultTimeout) throws TelteTixException {
    try { engine.setDefaultTimeout(newDefaultTimeout); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Whether individual connections attempt to keep the connection alive.
     */
  public boolean isKeepAlive() {
    return engine.isKeepAlive();
  }
  
  public void setKeepAlive(boolean newKeepAlive) throws TelteTixException {
    try { engine.setKeepAlive(newKeepAlive); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Determines whether the component will linger on close if data is still waiting to be sent.
     *   True by default.
     */
  public boolean isLinger() {
    return engine.isLinger();
  }
  
  public void setLinger(boolean newLinger) throws TelteTixException {
    try { engine.setLinger(newLinger); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Whether the daemon is listening for new connections.
     */
  public boolean isListening() {
    return engine.isListening();
  }
  
  public void setListening(boolean newListening) throws TelteTixException {
    try { engine.setListening(newListening); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   The name of the local host or interface to listen from.
     */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  
  public void setLocalHost(String newLocalHost) throws TelteTixException {
    try { engine.setLocalHost(newLocalHost); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   The port number where the daemon listens for new connections.
     */
  public int getLocalPort() {
    return engine.getLocalPort();
  }
  
  public void setLocalPort(int newLocalPort) throws TelteTixException {
    try { engine.setLocalPort(newLocalPort); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Whether the daemon authenticates SSL clients.
     */
  public boolean isSSLAuthenticateClients() {
    return engine.isSSLAuthenticateClients();
  }
  
  public void setSSLAuthenticateClients(boolean newSSLAuthenticateClients) throws TelteTixException {
    try { engine.setSSLAuthenticateClients(newSSLAuthenticateClients); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   The local certificate used for SSL, or null if none is set.
     */
  public Certificate getSSLCert() {
    CertificateImpl hsslcert=engine.getSSLCert();
    return hsslcert == null ? null : new Certificate(hsslcert);
  }
  
  public void setSSLCert(Certificate newSSLCert) throws TelteTixException {
    try { engine.setSSLCert(newSSLCert != null ? newSSLCert.getImpl() : null); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   Enables or disables SSL for the daemon.
     */
  public boolean isSSLEnabled() {
    return engine.isSSLEnabled();
  }
  
  public void setSSLEnabled(boolean newSSLEnabled) throws TelteTixException {
    try { engine.setSSLEnabled(newSSLEnabled); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *   When to start the SSL handshake of incoming connections.
     * 

     *   One of sslAutomatic (0), sslImplicit (1), sslExplicit (2) or sslNone (3).
     *   The component starts with sslNone.
     */
  public int getSSLStartMode() {
    return engine.getSSLStartMode();
  }
  
  public void setSSLStartMode(int newSSLStartMode) throws TelteTixException {
    try { engine.setSSLStartMode(newSSLStartMode); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Sets DefaultEOL from the given range of an array.
     *  @param   value the source array
     *  @param   position the offset in the array
     *  @param   length the number of bytes
     */
  public void setDefaultEOL(byte[] value, int position, int length) throws TelteTixException {
    // Takes length bytes starting at position, for example position 2 and length 2 of
    // {'a','b','\r','\n'} gives CRLF.
    try { engine.setDefaultEOL(ByteUtil.slice(value, position, length)); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }
  
  
  /**
     *  Sets DefaultEOL from a string, encoded with the component's encoding.
     *  @param value the new value
     */
  public void setDefaultEOL(String value) throws TelteTixException {
    // The string is encoded with the engine's current encoding, so changing the encoding later
    // does not re-encode a stored EOL.
    try { engine.setDefaultEOL(ByteUtil.toBytes(value, engine.getEncoding())); }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  private Engine engine = null;
  private Object lock = null;
  private transient IpdaemonEventListener listener = null;

  public String getRuntimeLicense() {
	// A null or empty license counts as unset and triggers the machine key lookup.
	if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
	try {
		// The looked-up key is cached in runtimeLicense, so the lookup runs only until it yields a
		// non-empty value. Lookup failures are ignored.
		runtimeLicense = LicenseChecker.checkMachineKey(12, Ipdaemon.class, new int[1]);
	}
	catch (Exception e) {}
	// Never returns null; an absent license comes back as an empty string.
	return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String rtl) {
	// Null or empty input leaves the current license in place.
	if(rtl != null && rtl.length() > 0) {
		runtimeLicense = rtl;
	}
	// "-" clears the license, so the next getRuntimeLicense repeats the machine key lookup.
	if(rtl.equals("-")) {
		runtimeLicense = null;
	}
  }

  /**
     *  Retrieves or sets the specified configuration option.
     *  "NodeID" is answered with the machine's node id.
     */
  public String config(String configurationString) throws TelteTixException {
    try {
    // The runtime license is checked once per instance, before the first method call. The flag is
    // set only after the check returns, so a check that throws is repeated on the next call.
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    // "NodeID" is matched case-insensitively and answered before the engine sees the string.
    if ("NodeID".equalsIgnoreCase(configurationString)) return LicenseBase.LIC_GETNODEID();
    return engine.getConfiguration(configurationString);
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Disconnects the given client connection from the daemon.
     */
  public void disconnect(String connectionId) throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.disconnect((Object)(connectionId));
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Processes events from the internal message queue.
     */
  public void doEvents() throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.doEvents();
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Interrupts the current method for the given connection.
     */
  public void interrupt(String connectionId) throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.interrupt(connectionId);
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Resets the daemon to its initial state.
     */
  public void reset() throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.reset();
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Sends binary data to the given connection.
     */
  public void send(String connectionId, byte[] text) throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.send(connectionId, text);
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Sends the contents of a file to the given connection.
     */
  public void sendFile(String connectionId, String filename) throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.sendFile(connectionId, filename);
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Sends string data to the given connection.
     */
  public void sendLine(String connectionId, String line) throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.sendLine(connectionId, line);
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Disconnects all clients and resets the server.
     */
  public void shutdown() throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.shutdown();
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Starts the SSL negotiation with the client.
     */
  public void startSSL(String connectionId) throws TelteTixException {
    try {
    if (!runtimeLicenseChecked) {
      LicenseChecker.checkRuntimeKey(12, Ipdaemon.class, runtimeLicense);
      runtimeLicenseChecked = true;
    }
    engine.startSSL((Object)(connectionId));
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  /**
     *  Releases the resources of the current instance of the daemon component.
     */
  public void dispose() throws TelteTixException {
    try {
    // No license check is made here, and a null engine is skipped.
    if (engine != null) engine.dispose();
  }
    catch (EngineException ex) { throw new TelteTixException(ex); }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // super.finalize runs in the finally block, so it runs even when dispose throws.
      dispose();
    } finally {
      super.finalize();
    }
  }

  // methods with event firings
  public void fireConnected(String connectionId, int statusCode, String description) {
    // With no listener registered, the event is dropped and no event object is built.
    if (listener != null) {
      IpdaemonConnectedEvent e = new IpdaemonConnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      // An exception from the listener does not reach the engine's caller. It becomes an
      // EngineException with code -1, is reported to the listener's error handler, and is then
      // passed to engine.handleException.
      try { listener.connected(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
    }
  }
  public void fireConnectionRequest(String address, int port, boolean[] accept) {
    if (listener != null) {
      IpdaemonConnectionRequestEvent e = new IpdaemonConnectionRequestEvent(this);
      e.address = address;
      e.port = port;
      // accept is a one-element in/out array. The listener sees the engine's value and may change
      // e.accept.
      e.accept = accept[0];
      try { listener.connectionRequest(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
      // The value is copied back even when the listener threw, so a change made before the throw
      // still takes effect. Without a listener accept[0] is left as the engine set it.
      accept[0] = e.accept;
    }
  }
  public void fireDataIn(String connectionId, byte[] text, boolean EOL) {
    if (listener != null) {
      IpdaemonDataInEvent e = new IpdaemonDataInEvent(this);
      e.connectionId = connectionId;
      e.text = text;
      e.EOL = EOL;
      try { listener.dataIn(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
    }
  }
  public void fireDisconnected(String connectionId, int statusCode, String description) {
    if (listener != null) {
      IpdaemonDisconnectedEvent e = new IpdaemonDisconnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try { listener.disconnected(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
    }
  }
  public void fireError(String connectionId, int errorCode, String description) {
    if (listener != null) {
      IpdaemonErrorEvent e = new IpdaemonErrorEvent(this);
      e.connectionId = connectionId;
      e.errorCode = errorCode;
      e.description = description;
      // A failure inside the error handler goes straight to the engine, since reporting it through
      // error() would call the same handler again.
      try { listener.error(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        engine.handleException(ex);
      }
    }
  }
  public void fireReadyToSend(String connectionId) {
    if (listener != null) {
      IpdaemonReadyToSendEvent e = new IpdaemonReadyToSendEvent(this);
      e.connectionId = connectionId;
      try { listener.readyToSend(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
    }
  }
  public void fireSSLClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (listener != null) {
      IpdaemonSSLClientAuthenticationEvent e = new IpdaemonSSLClientAuthenticationEvent(this);
      e.connectionId = connectionId;
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];
      try { listener.SSLClientAuthentication(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
      // The listener's accept decision is returned to the engine through accept[0], as in
      // fireConnectionRequest.
      accept[0] = e.accept;
    }
  }
  public void fireSSLStatus(String connectionId, String message) {
    if (listener != null) {
      IpdaemonSSLStatusEvent e = new IpdaemonSSLStatusEvent(this);
      e.connectionId = connectionId;
      e.message = message;
      try { listener.SSLStatus(e); } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        IpdaemonErrorEvent ee = new IpdaemonErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.handleException(ex);
      }
    }
  }

  // event registration methods
  

	public synchronized void addIpdaemonEventListener(IpdaemonEventListener listener) throws TooManyListenersException {
		// Only one listener is held; registering replaces the previous one.
		// TooManyListenersException is never thrown here.
		this.listener = listener;
	}

	public synchronized void removeIpdaemonEventListener(IpdaemonEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
	}


  // internal fields
  private String runtimeLicense = null;
  private boolean runtimeLicenseChecked = false;

  /**
     * The code for the value SSL_AUTOMATIC (0).
     */
  public static final int sslAutomatic = 0;
  
  /**
     * The code for the value SSL_IMPLICIT (1).
     */
  public static final int sslImplicit = 1;
  
  /**
     * The code for the value SSL_EXPLICIT (2).
     */
  public static final int sslExplicit = 2;
  
  /**
     * The code for the value SSL_NONE (3).
     */
  public static final int sslNone = 3;
  
}
