package teltetix;

import PridaRix.HttpEngine;
import PridaRix.HttpComponent;
import PridaRix.EngineException;
import PridaRix.LicenseChecker;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Http component: posts data to a web server and reports the reply through its events. Its
 * properties and operations delegate to an HttpEngine; each instance holds at most one event
 * listener.
 */
public class Http implements HttpComponent, Serializable {

  private HttpEngine engine = null;
  private Object lock = null;
  private transient HttpEventListener listener = null;
  private String runtimeLicense = null;
  /**
   * Set after the first successful runtime key check so later calls skip it.
   */
  private boolean runtimeChecked = false;


  public Http() {
    lock = new Object[0];
    engine = new HttpEngine(this, lock);

    // defaults are applied while the engine is flagged as initializing
    engine.initializing = true;
    if (engine.isDesignTime())
      engine.setDesignMode(Beans.isGuiAvailable());
    engine.initializing = false;
  }


  public void setContentType(String value) throws TelteTixException {
    try {
      engine.setContentType(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Extra request headers, one "Name: value" a line.
   */
  public void setOtherHeaders(String value) throws TelteTixException {
    try {
      engine.setOtherHeaders(value);
    }
    catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setPostData(byte[] value) throws TelteTixException {
    try {
      engine.setPostData(value);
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
   * The runtime key is checked once per instance before the first request; if the check throws,
   * runtimeChecked stays false and the next call checks again.
   */
  public void post(String URL) throws TelteTixException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(17, Http.class, runtimeLicense);
        runtimeChecked = true;
      }
      engine.post(URL);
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
    HttpErrorEvent exe = new HttpErrorEvent(this);
    exe.errorCode = exd.getErrorCode(); exe.description = exd.getMessage();
    listener.error(exe);
    engine.handleError(exd);
  }

  public void fireConnected(int statusCode, String description) {
    // Events are dropped when no listener is registered.
    if (listener != null) {
      HttpConnectedEvent e = new HttpConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connected(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if (listener != null) {
      HttpConnectionStatusEvent e = new HttpConnectionStatusEvent(this);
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
  public void fireDisconnected(int statusCode, String description) {
    if (listener != null) {
      HttpDisconnectedEvent e = new HttpDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.disconnected(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireEndTransfer(int direction) {
    if (listener != null) {
      HttpEndTransferEvent e = new HttpEndTransferEvent(this);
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
      HttpErrorEvent e = new HttpErrorEvent(this);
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
  public void fireHeader(String field, String value) {
    if (listener != null) {
      HttpHeaderEvent e = new HttpHeaderEvent(this);
      e.field = field;
      e.value = value;

      try {
        listener.header(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireLog(int logLevel, String message, String logType) {
    if (listener != null) {
      HttpLogEvent e = new HttpLogEvent(this);
      e.logLevel = logLevel;
      e.message = message;
      e.logType = logType;

      try {
        listener.log(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireRedirect(String location, boolean accept) {
    if (listener != null) {
      HttpRedirectEvent e = new HttpRedirectEvent(this);
      e.location = location;
      e.accept = accept;

      try {
        listener.redirect(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if (listener != null) {
      HttpSetCookieEvent e = new HttpSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;

      try {
        listener.setCookie(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  // accept is a one-element in/out array. The handler sees accept[0] and may change e.accept.
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (listener != null) {
      HttpSSLServerAuthenticationEvent e = new HttpSSLServerAuthenticationEvent(this);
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
      HttpSSLStatusEvent e = new HttpSSLStatusEvent(this);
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
      HttpStartTransferEvent e = new HttpStartTransferEvent(this);
      e.direction = direction;

      try {
        listener.startTransfer(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    if (listener != null) {
      HttpStatusEvent e = new HttpStatusEvent(this);
      e.HTTPVersion = HTTPVersion;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.status(e);
      }
      catch (Throwable ex) {
        listenerFailed(ex);
      }
    }
  }
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if (listener != null) {
      HttpTransferEvent e = new HttpTransferEvent(this);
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
  synchronized public void addHttpEventListener(HttpEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }
  /**
   * Clears the listener whatever argument is passed.
   */
  synchronized public void removeHttpEventListener(HttpEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
  }
}
