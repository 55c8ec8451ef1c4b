/*
 * Exposes a POP mail client as a serializable bean. Each property getter and setter forwards to
 * the single PopEngine built in the constructor, rethrowing the engine's EngineException as
 * TelteTixException. Firewall and Certificate values are wrapped or unwrapped as they cross
 * between this class and the engine. Operation methods first run a runtime-key check once per
 * instance, tracked by licenseChecked, and then delegate; property accessors, dispose and the
 * license accessors skip that check. The engine is given this object as its owner, and the fire
 * methods turn their arguments into event objects for the one registered PopEventListener, sending
 * any failure of that listener back as an error event and to engine.reportException.
 */
package teltetix;

import PridaRix.CertificateImpl;
import PridaRix.FirewallImpl;
import PridaRix.PopEngine;
import PridaRix.EngineException;
import PridaRix.EngineOwner;
import PridaRix.LicenseChecker;
import PridaRix.LicenseBase;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper that forwards every property and method to one PopEngine, turns EngineException
 * into TelteTixException, and passes engine callbacks to at most one listener.
 */
@SuppressWarnings({"serial"})
public class Pop implements EngineOwner, Serializable {

  private transient String unusedText = null;

  // The text comes from the shared AboutPropertyEditor, not from the engine.
  public String getAbout(){
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String v){}

  // Delegates with no runtime key, so getRuntimeLicense later falls back to the machine-key
  // lookup.
  public Pop() {
    this(null);
  }

  // Stores the given key without looking at it; it first reaches LicenseChecker.checkRuntimeKey on
  // the first operation call. Then creates the engine with this object as owner and applies the
  // default property values.
  public Pop(String valueKey) {
    runtimeLicense = valueKey;
    try {
      // A new, distinct object handed to the engine together with this owner; a zero-length array
      // carries no data of its own.
      this.lock = new Object[0];
      this.engine = new PopEngine(this,lock);

      // default property values are applied while the engine is initializing
      this.engine.initializing = true;

      // The GUI flag is only pushed when the engine asks for it, using the java.beans answer for
      // the current environment.
      if (engine.needsGuiCheck())
        engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
    // Defaults: user/password authentication (0), headers excluded, empty local file, server, user
    // and password, no line limit (0), message number 1, SSL start mode sslNone (3) and a timeout
    // of 60.
    engine.setAuthMechanism(amUserPassword);
    
    engine.setIncludeHeaders(false);
    
    engine.setLocalFile("");
    
    engine.setMailServer("");
    
    engine.setMaxLines(0);
    
    engine.setMessageNumber(1);
    
    engine.setPassword("");
    
    engine.setSSLStartMode(sslNone);
    
    engine.setTimeout(60);
    
    engine.setUser("");
    
    }
    catch (EngineException e) {
    }
    // Sits after the try block, so the flag is cleared even when one of the default setters throws
    // and the remaining defaults are skipped.
    this.engine.initializing = false;
  }

  // Values for setAuthMechanism; the constructor selects amUserPassword.
  public static final int amUserPassword = 0;
  public static final int amCRAMMD5 = 1;
  public static final int amNTLM = 2;
  public static final int amAPOP = 3;
  public static final int amSASLPlain = 4;
  public static final int amSASLDigestMD5 = 5;
  public static final int amKerberos = 6;

  public int getAuthMechanism() {
    return engine.getAuthMechanism();
  }
  public void setAuthMechanism(int v) throws TelteTixException {
    try {
      engine.setAuthMechanism(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void setCommand(String v) throws TelteTixException {
    try {
      engine.setCommand(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // A property accessor, so unlike connect no runtime-key check runs on this path.
  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean v) throws TelteTixException {
    try {
      engine.setConnected(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Each call builds a new Firewall wrapper around the engine's current impl, so two calls never
  // return the same object; a null impl gives null.
  public Firewall getFirewall() {
    FirewallImpl v = engine.getFirewall();
    return v != null ? new Firewall(v) : null;
  }
  public void setFirewall(Firewall v) throws TelteTixException {
    try {
      // Only the wrapped impl is handed to the engine; a null Firewall is passed through as null.
      engine.setFirewall(v != null ? v.getImpl() : null);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public boolean isIncludeHeaders() {
    return engine.isIncludeHeaders();
  }
  public void setIncludeHeaders(boolean v) throws TelteTixException {
    try {
      engine.setIncludeHeaders(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLastReply() {
    return engine.getLastReply();
  }

  public String getLocalFile() {
    return engine.getLocalFile();
  }
  public void setLocalFile(String v) throws TelteTixException {
    try {
      engine.setLocalFile(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String v) throws TelteTixException {
    try {
      engine.setLocalHost(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getMailPort() {
    return engine.getMailPort();
  }
  public void setMailPort(int v) throws TelteTixException {
    try {
      engine.setMailPort(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getMailServer() {
    return engine.getMailServer();
  }
  public void setMailServer(String v) throws TelteTixException {
    try {
      engine.setMailServer(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getMaxLines() {
    return engine.getMaxLines();
  }
  public void setMaxLines(int v) throws TelteTixException {
    try {
      engine.setMaxLines(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public byte[] getMessage() {
    return engine.getMessage();
  }

  public String getMessageCc() {
    return engine.getMessageCc();
  }

  public int getMessageCount() {
    return engine.getMessageCount();
  }

  public String getMessageDate() {
    return engine.getMessageDate();
  }

  public String getMessageFrom() {
    return engine.getMessageFrom();
  }

  // A new HeaderList is wrapped around the engine's list on each call; the true argument sits
  // where ProxyList's constructor takes its read-only flag.
  public HeaderList getMessageHeaders() {
    return new HeaderList(engine.getMessageHeaders(), true);
  }

  public String getMessageHeadersString() {
    return engine.getMessageHeadersString();
  }

  public int getMessageNumber() {
    return engine.getMessageNumber();
  }
  public void setMessageNumber(int v) throws TelteTixException {
    try {
      engine.setMessageNumber(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Built the same way as getMessageHeaders: a new wrapper per call with the flag set to true.
  public MessageRecipientList getMessageRecipients() {
    return new MessageRecipientList(engine.getMessageRecipients(), true);
  }

  public String getMessageReplyTo() {
    return engine.getMessageReplyTo();
  }

  public int getMessageSize() {
    return engine.getMessageSize();
  }

  public String getMessageSubject() {
    return engine.getMessageSubject();
  }

  public String getMessageText() {
    return engine.getMessageText();
  }

  public String getMessageTo() {
    return engine.getMessageTo();
  }

  public String getMessageUID() {
    return engine.getMessageUID();
  }

  public String getPassword() {
    return engine.getPassword();
  }
  public void setPassword(String v) throws TelteTixException {
    try {
      engine.setPassword(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Same wrapping rule as getFirewall: a fresh Certificate per call, null when the engine holds
  // none.
  public Certificate getSSLAcceptServerCert() {
    CertificateImpl v = engine.getSSLAcceptServerCert();
    return v != null ? new Certificate(v) : null;
  }
  // Unwraps to the impl before handing it over; null is passed through as null.
  public void setSSLAcceptServerCert(Certificate v) throws TelteTixException {
    try {
      engine.setSSLAcceptServerCert(v != null ? v.getImpl() : null);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public Certificate getSSLCert() {
    CertificateImpl v = engine.getSSLCert();
    return v != null ? new Certificate(v) : null;
  }
  public void setSSLCert(Certificate v) throws TelteTixException {
    try {
      engine.setSSLCert(v != null ? v.getImpl() : null);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isSSLEnabled() {
    return engine.isSSLEnabled();
  }
  public void setSSLEnabled(boolean v) throws TelteTixException {
    try {
      engine.setSSLEnabled(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public Certificate getSSLServerCert() {
    CertificateImpl v = engine.getSSLServerCert();
    return v != null ? new Certificate(v) : null;
  }

  // Values for setSSLStartMode; the constructor selects sslNone.
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;

  public int getSSLStartMode() {
    return engine.getSSLStartMode();
  }
  public void setSSLStartMode(int v) throws TelteTixException {
    try {
      engine.setSSLStartMode(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public int getTimeout() {
    return engine.getTimeout();
  }
  public void setTimeout(int v) throws TelteTixException {
    try {
      engine.setTimeout(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public long getTotalSize() {
    return engine.getTotalSize();
  }

  public String getUser() {
    return engine.getUser();
  }
  public void setUser(String v) throws TelteTixException {
    try {
      engine.setUser(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Prefers a non-empty key set by the constructor or setRuntimeLicense; otherwise asks
  // LicenseChecker for the machine key and caches it in runtimeLicense. Any exception from the
  // lookup is swallowed. With no stored key and a failing lookup, the result is the empty string
  // rather than null.
  public String getRuntimeLicense () {
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) {
      return this.runtimeLicense;
    }
    try {
      // The one-element int array is an out argument whose contents are not read here.
      this.runtimeLicense = LicenseChecker.checkMachineKey(24, Pop.class, new int[1]);
    }
    catch (Exception e) { }
    return this.runtimeLicense == null ? "" : this.runtimeLicense;
  }
  // Null or empty input is ignored and keeps the previous key. A single dash clears it: "-" passes
  // the length test and is stored, then the next check replaces it with null, so getRuntimeLicense
  // falls back to the machine key.
  public void setRuntimeLicense(String valueKey) {
    if (valueKey != null && valueKey.length() > 0) {
      this.runtimeLicense = valueKey;
    }
    if ("-".equals(valueKey)) this.runtimeLicense = null;
  }

  // Runs the runtime-key check before anything else, so even a NodeID query fails while the key is
  // rejected. NodeID is matched without regard to case and answered from LicenseBase instead of
  // the engine; every other string goes to engine.config.
  public String config(String s) throws TelteTixException {
    try {
      // licenseChecked is set only after checkRuntimeKey returns normally, so a rejected key is
      // checked again on the next call instead of being remembered.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }

      if ("NodeID".equalsIgnoreCase(s))
        return LicenseBase.LIC_GETNODEID();
      else
        return engine.config(s);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Same one-time key check as config; it runs before the engine is touched, so the engine's
  // connect is never reached with a rejected key.
  public void connect()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.connect();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Follows the same check-then-delegate pattern as connect; every operation method below does
  // too.
  public void delete()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.delete();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void disconnect()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void doEvents()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void interrupt()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void listMessageSizes()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.listMessageSizes();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void listMessageUIDs()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.listMessageUIDs();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String localizeDate(String dateString)
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      return engine.localizeDate(dateString);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void reset()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void retrieve()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.retrieve();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public void retrieveHeaders()
      throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
        licenseChecked = true;
      }
      engine.retrieveHeaders();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Although named like a property setter, this goes through the key check like the operation
  // methods, unlike setMailServer and the other setters.
  public void setMessageStream(OutputStream outputStream)
     throws TelteTixException {
     try {
       if (!licenseChecked) {
         LicenseChecker.checkRuntimeKey(24, Pop.class,runtimeLicense);
         licenseChecked = true;
       }
     engine.setMessageStream(outputStream);
     }
     catch (EngineException e) {
       throw new TelteTixException(e);
     }
   }

  // Releases the engine without the key check, so an instance that never passed the check can
  // still be disposed. The null test guards against an unset engine field.
  public void dispose()
      throws TelteTixException {
    try {
      if (engine != null ) {
        engine.dispose();
      }
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  // Runs dispose when the object is collected; super.finalize sits in finally, so it runs even if
  // dispose throws.
  @Override
protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  // Assigned only in the constructor; every property and operation goes through it.
  private PopEngine engine = null;
  private Object lock = null;

  // Builds the event only when a listener is registered. Any Throwable from the listener, Errors
  // included, is wrapped in an EngineException with code -1 and an "External application error: "
  // message. That exception is sent to the listener as an error event and then reported to the
  // engine. Every other fire method except fireError follows the same pattern.
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if (listener != null) {
      PopConnectionStatusEvent e = new PopConnectionStatusEvent(this);
      e.connectionEvent=connectionEvent; e.statusCode=statusCode; e.description=description; 
      try {
        listener.connectionStatus(e);
      }
      catch (Throwable t) {
        // The original Throwable's message is appended to the fixed prefix, so a null message
        // shows as "null".
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }
  public void fireEndTransfer(int direction) {
    if (listener != null) {
      PopEndTransferEvent e = new PopEndTransferEvent(this);
      e.direction=direction; 
      try {
        listener.endTransfer(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }
  // A listener failure here is only reported to the engine, since calling listener.error again
  // would hand the same handler its own exception.
  public void fireError(int errorCode, String description) {
    if (listener != null) {
      PopErrorEvent e = new PopErrorEvent(this);
      e.errorCode=errorCode; e.description=description; 
      try {
        listener.error(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        engine.reportException(cex);    
      }
    }
  }
  public void fireHeader(String field, String value) {
    if (listener != null) {
      PopHeaderEvent e = new PopHeaderEvent(this);
      e.field=field; e.value=value; 
      try {
        listener.header(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());        
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);

        engine.reportException(cex);    
      }
    }
  }
  public void fireMessageList(int messageNumber, String messageUID, int messageSize) {
    if (listener != null) {
      PopMessageListEvent e = new PopMessageListEvent(this);
      e.messageNumber=messageNumber; e.messageUID=messageUID; e.messageSize=messageSize; 
      try {
        listener.messageList(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }
  public void firePITrail(int direction, String message) {
    if (listener != null) {
      PopPITrailEvent e = new PopPITrailEvent(this);
      e.direction=direction; e.message=message; 
      try {
        listener.PITrail(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }
  // accept is an in/out flag: element 0 seeds the event and receives the listener's final choice,
  // so the array must have at least one element. With no listener, accept[0] is left unchanged.
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (listener != null) {
      PopSSLServerAuthenticationEvent e = new PopSSLServerAuthenticationEvent(this);
      e.certEncoded=certEncoded; e.certSubject=certSubject; e.certIssuer=certIssuer; e.status=status; e.accept=accept[0]; 
      try {
        listener.SSLServerAuthentication(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    // Sits after the try/catch, so the value is written back even when the listener throws,
    // keeping whatever it set before failing.
    accept[0] = e.accept;
    }
  }
  public void fireSSLStatus(String message) {
    if (listener != null) {
      PopSSLStatusEvent e = new PopSSLStatusEvent(this);
      e.message=message; 
      try {
        listener.SSLStatus(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }
  public void fireStartTransfer(int direction) {
    if (listener != null) {
      PopStartTransferEvent e = new PopStartTransferEvent(this);
      e.direction=direction; 
      try {
        listener.startTransfer(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }
  // The event gets a reference to the caller's text array, not a copy.
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean EOL) {
    if (listener != null) {
      PopTransferEvent e = new PopTransferEvent(this);
      e.direction=direction; e.bytesTransferred=bytesTransferred; e.percentDone=percentDone; e.text=text; e.EOL=EOL; 
      try {
        listener.transfer(e);
      }
      catch (Throwable t) {
        EngineException cex = new EngineException(t, -1, "External application error: "+t.getMessage());
        PopErrorEvent ee = new PopErrorEvent(this);
        ee.errorCode = cex.getCode();       
        ee.description = cex.getMessage();
        listener.error(ee);
        engine.reportException(cex);    
      }
    }
  }

  // Keeps a single listener; each call replaces any earlier one.
  public synchronized void addPopEventListener(PopEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }
  // Clears only when given the same instance, compared by reference; any other argument leaves the
  // current listener in place.
  public synchronized void removePopEventListener(PopEventListener listener){
    if (this.listener == listener)
      this.listener = null;
  }

  // Transient, so a deserialized Pop has no listener, and its fire methods do nothing until one is
  // added again.
  private transient PopEventListener listener = null;

  // The key given to the constructor or setRuntimeLicense, or the cached machine key; passed to
  // checkRuntimeKey as it is, possibly null.
  private String runtimeLicense = null;
  // Set after the first successful runtime-key check and not reset when setRuntimeLicense later
  // changes the key.
  private boolean licenseChecked = false;

}
