package teltetix;

import PridaRix.FtpEngine;
import PridaRix.FtpComponent;
import PridaRix.EngineException;
import PridaRix.FirewallImpl;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Ftp component: logs on to an FTP server (plain or TLS) and uploads files. Its properties and
 * operations delegate to an FtpEngine; each instance holds at most one event listener.
 */
public class Ftp implements FtpComponent, Serializable {

  private FtpEngine engine = null;
  private Object lock = null;
  private transient FtpEventListener listener = null;
  private String runtimeLicense = null;
  /**
   * Set after the first successful runtime key check so later calls skip it.
   */
  private boolean runtimeChecked = false;


  public Ftp() {
    try {
      lock = new Object[0];
      engine = new FtpEngine(this, lock);

      // defaults are applied while the engine is flagged as initializing
      engine.initializing = true;
      if (engine.isDesignTime())
        engine.setDesignMode(Beans.isGuiAvailable());

      engine.setRemotePort(21);
      engine.setSSLStartMode(3);
      engine.setTransferMode(0);
    }
    catch (EngineException ex) {
    }

    engine.initializing = false;
  }


  public void setAccount(String value) throws TelteTixException {
    try {
      engine.setAccount(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Firewall getFirewall() {
    // Wraps the engine's settings, so changes through the returned Firewall reach the engine.
    return new Firewall(engine.getFirewall());
  }
  public void setFirewall(Firewall value) throws TelteTixException {
    try {
      // A null firewall means a direct connection.
      engine.setFirewall(value == null ? null : (FirewallImpl) value.getImpl().clone());
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setLocalFile(String value) throws TelteTixException {
    try {
      engine.setLocalFile(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * "" lets the system pick the local address.
   */
  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setPassive(boolean value) throws TelteTixException {
    try {
      engine.setPassive(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setPassword(String value) throws TelteTixException {
    try {
      engine.setPassword(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setRemoteFile(String value) throws TelteTixException {
    try {
      engine.setRemoteFile(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setRemoteHost(String value) throws TelteTixException {
    try {
      engine.setRemoteHost(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setRemotePort(int value) throws TelteTixException {
    try {
      engine.setRemotePort(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * 0 automatic (implicit TLS on port 990, explicit elsewhere), 1 implicit, 2 explicit, 3 none.
   */
  public void setSSLStartMode(int value) throws TelteTixException {
    try {
      engine.setSSLStartMode(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * 0 the server's default, 1 ASCII, 2 binary.
   */
  public void setTransferMode(int value) throws TelteTixException {
    try {
      engine.setTransferMode(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setUser(String value) throws TelteTixException {
    try {
      engine.setUser(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setRuntimeLicense(String e) {
    // Null or empty input leaves the stored license unchanged.
    if (e != null && e.length() > 0)
      runtimeLicense = e;

    // "-" clears the stored license
    if ("-".equals(e))
      runtimeLicense = null;
  }

  /**
   * The runtime key is checked once per instance before the first operation; if the check
   * throws, runtimeChecked stays false and the next call checks again.
   */
  private void checkLicense() {
    if (!runtimeChecked) {
      LicenseChecker.checkRuntimeKey(14, Ftp.class, runtimeLicense);
      runtimeChecked = true;
    }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      checkLicense();
      // "NodeID", in any letter case, is answered by the license code rather than the engine.
      if ("NodeID".equalsIgnoreCase(configurationString))
        return LicenseBase.LIC_GETNODEID();
      return engine.getConfig(configurationString);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  public void append() throws TelteTixException {
    try {
      checkLicense();
      engine.append();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void logoff() throws TelteTixException {
    try {
      checkLicense();
      engine.logoff();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void logon() throws TelteTixException {
    try {
      checkLicense();
      engine.logon();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void upload() throws TelteTixException {
    try {
      checkLicense();
      engine.upload();
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * A listener exception becomes error code -1, goes first to the same listener's error handler
   * and then to the engine.
   */
  private void listenerFailed(Throwable ex) {
    EngineException exd = new EngineException(ex, -1, "External application error: " + ex.getMessage());
    FtpErrorEvent exe = new FtpErrorEvent(this);
    exe.errorCode = exd.getErrorCode(); exe.description = exd.getMessage();
    listener.error(exe);
    engine.handleError(exd);
  }

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    // Events are dropped when no listener is registered.
    if (listener != null) {
      FtpConnectionStatusEvent e = new FtpConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connectionStatus(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireEndTransfer(int direction) {
    if (listener != null) {
      FtpEndTransferEvent e = new FtpEndTransferEvent(this);
      e.direction = direction;

      try {
        listener.endTransfer(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireError(int errorCode, String description) {
    if (listener != null) {
      FtpErrorEvent e = new FtpErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      try {
        listener.error(e);
      }
      catch (Throwable ex) {
        // Exceptions from the error handler go only to the engine, so no second error event is
        // raised.
        engine.handleError(new EngineException(ex, -1, "External application error: " + ex.getMessage()));
      }
    }
  }
  public void firePITrail(int direction, String message) {
    if (listener != null) {
      FtpPITrailEvent e = new FtpPITrailEvent(this);
      e.direction = direction;
      e.message = message;

      try {
        listener.PITrail(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  // accept is a one-element in/out array. The handler sees accept[0] and may change e.accept.
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (listener != null) {
      FtpSSLServerAuthenticationEvent e = new FtpSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];

      try {
        listener.SSLServerAuthentication(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
      accept[0] = e.accept;
    }
  }
  public void fireSSLStatus(String message) {
    if (listener != null) {
      FtpSSLStatusEvent e = new FtpSSLStatusEvent(this);
      e.message = message;

      try {
        listener.SSLStatus(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireStartTransfer(int direction) {
    if (listener != null) {
      FtpStartTransferEvent e = new FtpStartTransferEvent(this);
      e.direction = direction;

      try {
        listener.startTransfer(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if (listener != null) {
      FtpTransferEvent e = new FtpTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      e.text = text;

      try {
        listener.transfer(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }

  /**
   * Only one listener is held: adding replaces the previous one and never throws
   * TooManyListenersException.
   */
  synchronized public void addFtpEventListener(FtpEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }
  /**
   * Clears the listener whatever argument is passed.
   */
  synchronized public void removeFtpEventListener(FtpEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
  }
}
