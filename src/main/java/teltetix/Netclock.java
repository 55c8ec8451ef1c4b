/*
 * Wraps a NetclockEngine as a serializable bean. The constructor builds the engine and applies
 * default settings, and each property getter and setter passes straight through to it, with any
 * EngineException rethrown as TelteTixException. The action methods and config first run a runtime
 * key check once per instance and record success in licenseChecked, so later calls skip the check.
 * The engine reports errors back through fireError, which forwards them to the one listener held
 * in eventListener. dispose releases the engine and is also called from finalize.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.NetclockEngine;
import PridaRix.NetclockEventSink;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Netclock implements NetclockEventSink, Serializable {
  private transient String unusedText = null;
  
  /**
   * Protocol values accepted by setProtocol; the constructor selects tpTime as the default.
   */
  public static final int tpTime = 0;
  public static final int tpSNTP = 1;
  
  private NetclockEngine engine = null;
  /**
   * Created as an empty Object array and handed to the engine constructor; this class never reads
   * it afterwards.
   */
  private Object lock = null;
  /**
   * Transient, so a deserialized instance has no listener until addNetclockEventListener is called
   * again.
   */
  private transient NetclockEventListener eventListener = null;
  /**
   * May be null; getRuntimeLicense fills it from the machine key when it is null or empty.
   */
  private String runtimeLicense = null;
  /**
   * Set only after checkRuntimeKey returns without throwing. The field is not transient, so a
   * deserialized instance keeps the result and does not check again.
   */
  private boolean licenseChecked = false;
  
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * No-op setter so About can be used as a bean property; the text always comes from
   * AboutPropertyEditor.
   */
  public void  setAbout(String dummy) {}
  
  /**
   * Passes a null key. checkRuntimeKey then receives null unless setRuntimeLicense or
   * getRuntimeLicense fills the field first.
   */
  public Netclock() { this(null);}
  public Netclock(String runtimeKey) {
    runtimeLicense = runtimeKey;
    try {
      lock = new Object[0];
      engine = new NetclockEngine(this, lock);
      // defaults below are applied while the engine is flagged as initializing
      engine.initializing=true;
      // GUI availability is pushed to the engine only when the engine has detection enabled.
      // java.beans.Beans.isGuiAvailable reports whether the bean runs where a GUI can be shown.
      if(engine.isGuiDetectionEnabled())
      {
        engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      }
                                    
      // Defaults are the tpTime protocol, a timeout of 60 and a public time server host.
      engine.setProtocol(tpTime);
      engine.setTimeout(60);
      engine.setTimeServer("time.nist.gov");
    }
    catch(EngineException e)
    {
    }
    // Cleared after the catch so the flag is reset even when a default setter threw and the
    // remaining defaults were skipped.
    engine.initializing=false;
  }
  
  public boolean isIdle() {
    return engine.isIdle();
  }
  
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  /**
   * Each setter here has the same shape: it forwards the value to the engine and wraps any
   * EngineException in a TelteTixException, so callers only ever see the wrapper type.
   */
  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getLocalTime() {
    return engine.getLocalTime();
  }

  
  public int getProtocol() {
    return engine.getProtocol();
  }
  public void setProtocol(int value) throws TelteTixException {
    try {
      engine.setProtocol(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getServerTime() {
    return engine.getServerTime();
  }

  
  public int getTimeout() {
    return engine.getTimeout();
  }
  public void setTimeout(int value) throws TelteTixException {
    try {
      engine.setTimeout(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public int getTimePort() {
    return engine.getTimePort();
  }
  public void setTimePort(int value) throws TelteTixException {
    try {
      engine.setTimePort(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getTimeServer() {
    return engine.getTimeServer();
  }
  public void setTimeServer(String value) throws TelteTixException {
    try {
      engine.setTimeServer(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  

  
  
  /**
   * When no key is held, asks LicenseChecker.checkMachineKey for one and caches it in
   * runtimeLicense. If that call throws, the field is left as it was. The method never returns
   * null: a missing key yields "".
   */
  public String  getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
      int[]temp = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(43,Netclock.class, temp);
      } catch (Exception ex) {}
    }
     return runtimeLicense == null ? "" : runtimeLicense;
  }
  /**
   * A null or empty argument leaves the current key in place. The single string "-" clears the key
   * to null, so the next getRuntimeLicense looks up the machine key again. For example, setting
   * "abc" and then "-" leaves null.
   */
  public void  setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    if ("-".equals(runtimeLicense)) {this.runtimeLicense = null;}
  }
                 
  
  
  /**
   * The parameter "NodeID", matched ignoring case, is answered by LicenseBase.LIC_GETNODEID
   * without asking the engine. Any other parameter goes to engine.config. The license check runs
   * first in both cases.
   */
  public String config(String parameter) throws TelteTixException {
    try {
      // If checkRuntimeKey throws, licenseChecked stays false and the next call repeats the check.
      // An EngineException from the check is wrapped in TelteTixException like any engine error.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(43,Netclock.class, runtimeLicense);
        licenseChecked = true;
      }
      String ret = "NodeID".equalsIgnoreCase(parameter) ?  LicenseBase.LIC_GETNODEID() : engine.config(parameter);
      return ret;
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * doEvents, getAndSetTime, getTime, interrupt and reset share the same guard: a one-time runtime
   * key check, then the engine method of the same name.
   */
  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(43,Netclock.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void getAndSetTime() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(43,Netclock.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.getAndSetTime();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void getTime() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(43,Netclock.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.getTime();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(43,Netclock.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void reset() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(43,Netclock.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  /**
   * Does nothing when engine is null; an EngineException from engine.dispose is wrapped in
   * TelteTixException.
   */
  public void dispose() throws TelteTixException
  {
    try { 
      if(engine != null)
        engine.dispose();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * Runs dispose when the object is collected; super.finalize still runs in the finally block even
   * if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }
  
  
  // Fire methods
  
  public void fireError(int errorCode, String errorMessage) {
    // With no listener the error is dropped. Any Throwable from the listener is wrapped in an
    // EngineException with code -1 and passed to engine.reportError rather than rethrown here.
    if(eventListener != null) {
      
      // create event object
      NetclockErrorEvent e = new NetclockErrorEvent(this);
      e.errorCode = errorCode;
      e.description = errorMessage;
      
      // dispatch event object
      
      try {
        eventListener.error(e);
      }
      catch(Throwable t) {
        EngineException ee = new EngineException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ee);
      }
    }
  }
  

  
  
  
  // Manage listeners
  
  public synchronized void addNetclockEventListener(NetclockEventListener d) throws TooManyListenersException
  {
    // Replaces any listener already held, because only one is kept. TooManyListenersException is
    // declared but never thrown by this body.
    eventListener = d;
  }
  
  public synchronized void removeNetclockEventListener(NetclockEventListener d)
  {
    // Clears the listener only when d is the same instance that is currently held; any other
    // argument changes nothing.
    if (eventListener == d)
      eventListener = null;
  }
  
}
