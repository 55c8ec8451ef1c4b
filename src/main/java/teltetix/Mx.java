/*
 * Wraps an engine that looks up the mail servers of a domain, forwarding each property and call to
 * it and rethrowing its EngineException as TelteTixException. resolve starts a lookup; answers
 * come back through fireResponse and failures through fireError, both handed to the one registered
 * listener. The first config, doEvents, interrupt, reset or resolve call checks the runtime
 * license, and a passed check is recorded in licenseChecked so later calls skip it. The
 * constructor sets the timeout default, and dispose or finalize releases the engine.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.MxComponent;
import PridaRix.MxEngine;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Mx component resolves the mail servers of a domain through DNS queries.
 *
 * Call "resolve" with a domain; the results are delivered through the Response event.
 *
 */
public class Mx implements MxComponent, Serializable
{
  private transient String unusedText = null;
  private MxEngine engine = null;
  private Object lock = null;

  /**
   * Holds at most one listener; both fire methods do nothing while it is null, and being transient
   * it is null after deserialization.
   */
  private transient MxEventListener eventListener = null;

  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * The value is ignored; getAbout always reads its text from AboutPropertyEditor.
   */
  public void setAbout(String s)
  {
  }

  public Mx()
  {
    // Delegates with a null license, so getRuntimeLicense later falls back to the machine key
    // lookup.
    this(null);
  }

  public Mx(String runtimeLicense)
  {
    super();
    this.runtimeLicense = runtimeLicense;

    try
    {
      lock = new Object[0];
      engine = new MxEngine(this, lock);
      // The initializing flag stays raised while the default below is set and is lowered after the
      // try block even if the setter threw.
      this.engine.initializing = true;
      if (engine.isDesignTime())
          engine.setGuiAvailable(Beans.isGuiAvailable());

      // The timeout starts at 60, the default stated for getTimeout; an EngineException from this
      // setter is caught and dropped.
      engine.setTimeout( 60 );
    }
    catch (EngineException ex)
    {
    }

    this.engine.initializing = false;
  }

  /**
   * The DNS Port.
   */
  public int getDNSPort()
  {
    return engine.getDNSPort();
  }

  /**
   * The DNS Port.
   */
  public void setDNSPort(int value) throws TelteTixException
  {
    try
    {
      engine.setDNSPort(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The DNS Server.
   */
  public String getDNSServer()
  {
    return engine.getDNSServer();
  }

  /**
   * The DNS Server.
   */
  public void setDNSServer(String value) throws TelteTixException
  {
    try
    {
      engine.setDNSServer(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Reflects the idle state of the component.
   */
  public boolean isIdle()
  {
    return engine.isIdle();
  }

  /**
   * The Local Host.
   */
  public String getLocalHost()
  {
    return engine.getLocalHost();
  }

  /**
   * The Local Host.
   */
  public void setLocalHost(String value) throws TelteTixException
  {
    try
    {
      engine.setLocalHost(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The name of the mail server.
   */
  public String getMailServer()
  {
    // This class has no setter for the mail server, so callers can only read the engine's value.
    return engine.getMailServer();
  }

  /**
   * An ID you can use to match requests and responses.
   */
  public int getRequestId()
  {
    // fireResponse carries a requestId, so a caller can set an ID before resolve and match it
    // against the response event.
    return engine.getRequestId();
  }

  /**
   * An ID you can use to match requests and responses.
   */
  public void setRequestId(int value) throws TelteTixException
  {
    try
    {
      engine.setRequestId(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The status from the Nameserver.
   */
  public String getStatus()
  {
    return engine.getStatus();
  }

  /**
   * A timeout for the component; 60 by default.
   */
  public int getTimeout()
  {
    return engine.getTimeout();
  }

  /**
   * A timeout for the component; 60 by default.
   */
  public void setTimeout(int value) throws TelteTixException
  {
    try
    {
      engine.setTimeout(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }



  private String runtimeLicense = null;
  /**
   * Works as in Mime but with the constant 29 and Mx.class: a non-empty stored key is returned,
   * otherwise the machine key is looked up and stored.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return this.runtimeLicense;
    }
     // A failing lookup is ignored and leaves the field unchanged, so a field that was null or
     // empty yields an empty string.
     try {
        runtimeLicense = LicenseChecker.checkMachineKey(
            29, Mx.class, new int[1]);
    } catch (Exception e) {
    }
    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  /**
   * Null and empty values keep the current key, and a single dash is first stored and then
   * replaced with null.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    if ("-".equals(runtimeLicense))
      this.runtimeLicense = null;
  }

  /**
   * Set only after a runtime key check returns without throwing and never cleared, so once a check
   * passes no later call repeats it.
   */
  private boolean licenseChecked = false;


  public String config(String propID) throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(29, Mx.class, runtimeLicense);
        licenseChecked = true;
      }
      // NodeID is matched ignoring case and answered from the license layer, only after the
      // license check passed.
      if ("NodeID".equalsIgnoreCase(propID)) {
        return  LicenseBase.LIC_GETNODEID();
      }

      return engine.getConfig(propID);
    } catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * Forwards to the engine's doEvents after the license check, so it fails like every other
   * operation when the key is rejected.
   */
  public void doEvents() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(29, Mx.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.doEvents();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void interrupt() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(29, Mx.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.interrupt();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void reset() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(29, Mx.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.reset();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Initiate MX resolution.
   *
   * @param domain the name of domain to be resolved into MX information.
   */
  public void resolve(String domain) throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(29, Mx.class, runtimeLicense);
        licenseChecked = true;
      }

      // Nothing is returned; each answer reaches the registered listener through fireResponse, and
      // with no listener it goes nowhere.
      engine.resolve(domain);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }


  public void dispose() throws TelteTixException
  {
    try
    {
      // The null check covers an engine that was never created; release errors surface as
      // TelteTixException.
      if (engine != null)
        engine.release();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * dispose runs before super.finalize, and the finally block makes super.finalize run even when
   * dispose throws.
   */
  protected void finalize() throws Throwable
  {
    try
    {
      this.dispose();
    }
    finally
    {
      super.finalize();
    }
  }


  /**
   * A listener failure here goes only to engine.handleError and is not reported back through
   * error, unlike in fireResponse.
   */
  public void fireError(int errorCode, String description) {
    if (this.eventListener != null) {
      MxErrorEvent e = new MxErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        this.eventListener.error(e);
      } catch (Throwable ex) {
        // The listener's exception is wrapped with code -1 and an "External application error"
        // prefix before the engine handles it.
        EngineException exxx = new EngineException(ex, -1,  "External application error: " + ex.getMessage());
        this.engine.handleError(exxx);
      }
    }
  }

  /**
   * Each argument is copied into its own field of a new event as given, with no checks on
   * precedence, timeToLive or statusCode.
   */
  public void fireResponse(int requestId, String domain, String mailServer, int precedence, int timeToLive, int statusCode, String description, boolean authoritative) {
    if (this.eventListener != null) {
      MxResponseEvent e = new MxResponseEvent(this);
      e.requestId = requestId;
      e.domain = domain;
      e.mailServer = mailServer;
      e.precedence = precedence;
      e.timeToLive = timeToLive;
      e.statusCode = statusCode;
      e.description = description;
      e.authoritative = authoritative;
      try {
        this.eventListener.response(e);
      } catch (Throwable ex) {
        EngineException exxx = new EngineException(ex, -1,  "External application error: " + ex.getMessage());
        MxErrorEvent error = new MxErrorEvent(this);
        error.errorCode = exxx.getErrorCode();
        error.description = exxx.getMessage();
        // The listener hears of its own failure through error before the engine handles it; this
        // call sits outside the try, so anything it throws leaves the method before handleError
        // runs.
        this.eventListener.error(error);
        this.engine.handleError(exxx);
      }

    }
  }

  /**
   * Registration keeps one listener: a new one replaces any earlier one, and this method never
   * throws the declared TooManyListenersException.
   */
  public synchronized void addMxEventListener(MxEventListener value)
      throws TooManyListenersException {
    this.eventListener = value;
  }

  /**
   * The listener is cleared only when the same object, compared by reference, is passed.
   */
  public synchronized void removeMxEventListener(MxEventListener value) {
    if (this.eventListener == value)
      this.eventListener = null;
  }
}
