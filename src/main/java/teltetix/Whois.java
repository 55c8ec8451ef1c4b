/*
 * Exposes a whois query component as a bean whose properties and operations forward to a
 * WhoisEngine, which the constructor builds from this object and a shared lock object. Setters and
 * operations rethrow each EngineException as a TelteTixException. Before the first call to config,
 * doEvents, interrupt, query or reset succeeds, the runtime key is checked once and runtimeChecked
 * records the pass. The fire methods turn status reports into event objects for the single
 * registered WhoisEventListener, and they hand any failure inside that listener back to the engine
 * through handleError.
 */
package teltetix;

import PridaRix.WhoisEngine;
import PridaRix.EngineException;
import PridaRix.FirewallImpl;
import PridaRix.TelteTixComponent;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Whois implements TelteTixComponent, Serializable {
  private transient String unusedText = null;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {
  }

  private WhoisEngine engine = null;
  /**
   * Created once in the constructor and passed to the engine; the array holds nothing, so only the
   * reference itself is shared.
   */
  private Object lock = null;
  /**
   * Single listener slot; being transient, a deserialized component has no listener until one is
   * added again.
   */
  private transient WhoisEventListener listener = null;
  /**
   * Null until it is set, passed to the constructor or looked up by getRuntimeLicense.
   */
  private String runtimeLicense = null;
  /**
   * Only ever set to true, so once a check passes, later calls skip it for the life of this
   * instance.
   */
  private boolean runtimeChecked = false;


  /**
   * Same as Whois(null), so no runtime key is stored at first.
   */
  public Whois() {
    this(null);
  }

  public Whois(String key) {
    runtimeLicense = key;

    try {
      lock = new Object[0];
      engine = new WhoisEngine(this, lock);
      
      // defaults are applied while the engine is flagged as initializing
      engine.initializing = true;
      // In design mode, the engine's design flag follows whether a GUI is available.
      if (engine.isDesignTime())
        engine.setDesignMode(Beans.isGuiAvailable());
      
      // If any of these default steps throws an EngineException, the remaining steps are skipped
      // and the exception does not reach the caller.
      engine.setDefaultServer("whois.internic.net");
      engine.setServer("");
      engine.setTimeout(60);
    }
    catch (EngineException ex) {
    }

    // Placed after the try block so the initializing flag is cleared whether or not a default step
    // failed.
    engine.initializing = false;
  }


  public String getDefaultServer() {
    return engine.getDefaultServer();
  }
  public void setDefaultServer(String value) throws TelteTixException {
    try {
      engine.setDefaultServer(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getDomainInfo() {
    return engine.getDomainInfo();
  }

  /**
   * Builds a new Firewall wrapper on each call from the engine's current settings, and returns
   * null when the engine has none.
   */
  public Firewall getFirewall() {
    FirewallImpl setting = engine.getFirewallSettings();
    return (setting == null) ? null : new Firewall(setting);
  }
  public void setFirewall(Firewall value) throws TelteTixException {
    try {
      // A null argument is passed to the engine unchanged; otherwise the wrapper's implementation
      // object is passed.
      engine.setFirewall(value == null ? null : value.getImpl());
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public boolean isIdle() { return engine.isIdle(); }

  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getServer() {
    return engine.getServer();
  }
  public void setServer(String value) throws TelteTixException {
    try {
      engine.setServer(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public int getServerPort() {
    return engine.getServerPort();
  }
  public void setServerPort(int value) throws TelteTixException {
    try {
      engine.setServerPort(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public int getTimeout() {
    return engine.getTimeout();
  }
  public void setTimeout(int value) throws TelteTixException {
    try {
      engine.setTimeout(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Returns the stored key when it is non-empty; otherwise it stores whatever checkMachineKey
   * returns. It returns an empty string if that result is null, or if the lookup threw and nothing
   * was stored.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(53, Whois.class, new int[1]);
    } catch (Exception ex) {
    }
    
    return (runtimeLicense == null ? "" : runtimeLicense);
  }
  /**
   * A null or zero-length argument leaves the stored key unchanged. Any other value replaces it,
   * and the check that follows runs after the replacement: with "-", the key is first set to "-"
   * and then set to null.
   */
  public void setRuntimeLicense(String e) {
    if (e != null && e.length() > 0)
      runtimeLicense = e;
    
    // "-" clears the stored license
    if ("-".equals(e))
      runtimeLicense = null;
  }
  
  /**
   * The NodeID query, in any letter case, is answered by LicenseBase.LIC_GETNODEID() without
   * asking the engine, but only after the one-time runtime check. Every other string goes to
   * engine.getConfig.
   */
  public String config(String configurationString) throws TelteTixException {
    String res = null;
    try {
      // If checkRuntimeKey throws, runtimeChecked stays false and the next call checks again;
      // doEvents, interrupt, query and reset open with the same guard.
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(53, Whois.class, runtimeLicense);
        runtimeChecked = true;
      }
      if ("NodeID".equalsIgnoreCase(configurationString))
        return LicenseBase.LIC_GETNODEID();
      res = engine.getConfig(configurationString);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
    return res;
  }


  public void doEvents() throws TelteTixException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(53, Whois.class, runtimeLicense);
        runtimeChecked = true;
      }
      engine.doEvents();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(53, Whois.class, runtimeLicense);
        runtimeChecked = true;
      }
      engine.interrupt();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void query(String domainName) throws TelteTixException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(53, Whois.class, runtimeLicense);
        runtimeChecked = true;
      }
      engine.query(domainName);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void reset() throws TelteTixException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(53, Whois.class, runtimeLicense);
        runtimeChecked = true;
      }
      engine.reset();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void dispose() throws TelteTixException {
    try {
      if (engine != null) engine.dispose();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // super.finalize sits in finally, so it still runs when dispose throws.
    try { dispose(); } finally { super.finalize(); }
  }


  /**
   * Each fire method does nothing without a listener; otherwise it fills an event and delivers it.
   * Any Throwable from the listener is wrapped in an EngineException with code -1 and an "External
   * application error" message. That error is reported to the listener's error handler and then
   * passed to engine.handleError.
   */
  public void fireConnected(int statusCode, String description) {
    if (listener != null) {
      WhoisConnectedEvent e = new WhoisConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connected(e);
      }
      catch (Throwable ex) {
        EngineException exd = new EngineException(ex, -1, "External application error: " + ex.getMessage());
        WhoisErrorEvent exe = new WhoisErrorEvent(this);
        exe.errorCode = exd.getErrorCode(); exe.description = exd.getMessage();
        listener.error(exe);
        engine.handleError(exd);
      }
    }
  }
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if (listener != null) {
      WhoisConnectionStatusEvent e = new WhoisConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connectionStatus(e);
      }
      catch (Throwable ex) {
        EngineException exd = new EngineException(ex, -1, "External application error: " + ex.getMessage());
        WhoisErrorEvent exe = new WhoisErrorEvent(this);
        exe.errorCode = exd.getErrorCode(); exe.description = exd.getMessage();
        listener.error(exe);
        engine.handleError(exd);
      }
    }
  }
  public void fireDisconnected(int statusCode, String description) {
    if (listener != null) {
      WhoisDisconnectedEvent e = new WhoisDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.disconnected(e);
      }
      catch (Throwable ex) {
        EngineException exd = new EngineException(ex, -1, "External application error: " + ex.getMessage());
        WhoisErrorEvent exe = new WhoisErrorEvent(this);
        exe.errorCode = exd.getErrorCode(); exe.description = exd.getMessage();
        listener.error(exe);
        engine.handleError(exd);
      }
    }
  }
  /**
   * A failure inside listener.error here goes only to engine.handleError, so a throwing error
   * handler is not called again for its own failure.
   */
  public void fireError(int errorCode, String description) {
    if (listener != null) {
      WhoisErrorEvent e = new WhoisErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      try {
        listener.error(e);
      }
      catch (Throwable ex) {
        EngineException exd = new EngineException(ex, -1, "External application error: " + ex.getMessage());
        engine.handleError(exd);
      }
    }
  }

  /**
   * Only one listener is held; adding a listener replaces any earlier one.
   */
  synchronized public void addWhoisEventListener(WhoisEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }
  /**
   * Clears the slot only when the given listener is the one currently held, compared by reference.
   */
  synchronized public void removeWhoisEventListener(WhoisEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
  }
}
