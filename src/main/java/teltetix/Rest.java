/*
 * Exposes an HTTP client component as a serializable JavaBean-style class whose request and
 * response state is held by a RestEngine built in the constructor together with a private lock
 * object. Property getters and setters pass straight through to the engine. Engine-side
 * FirewallImpl, ProxyImpl and CertificateImpl objects are wrapped in public types on the way out
 * and unwrapped with getImpl on the way in. Operation methods such as get, post, put and delete
 * first run a one-time runtime key check and then call the engine. The engine reports back by
 * calling the public fire* methods, which build an event, pass it to the single registered
 * listener, and turn any listener failure into an error event plus an engine error.
 */
package teltetix;

import PridaRix.ByteUtil;
import PridaRix.ComponentInterface;
import PridaRix.CertificateImpl;
import PridaRix.FirewallImpl;
import PridaRix.ProxyImpl;
import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.RestEngine;

/**
 * Thin wrapper around a RestEngine. Every property and method forwards to the engine, and any
 * EngineException it raises is rethrown as TelteTixException. Events come back through the public
 * fire* methods.
 */
public class Rest implements ComponentInterface, java.io.Serializable {



  /**
   * The text comes from AboutPropertyEditor and does not depend on the engine or on anything
   * passed to setAbout.
   */
  public String getAbout(){
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Discards its argument, so About reads the same text whatever is assigned to it.
   */
  public void setAbout(String about){}

	/**
	 * The authentication codes 0 through 6 declared from here are the values to pass to
	 * setAuthScheme; the constructor starts with authBasic.
	 */
	public static final int authBasic = 0;

	public static final int authDigest = 1;

	public static final int authProprietary = 2;

	public static final int authNone = 3;

	public static final int authNtlm = 4;

	public static final int authNegotiate = 5;

	public static final int authOAuth = 6;

	/**
	 * The codes 0 through 2 declared from here are the values for setFollowRedirects; the
	 * constructor starts with frNever.
	 */
	public static final int frNever = 0;

	public static final int frAlways = 1;

	public static final int frSameScheme = 2;

  /**
   * Assigned once in the constructor; every accessor, operation and fire* method below
   * dereferences it.
   */
  private RestEngine engine = null;
  /**
   * Handed to the engine at construction; nothing in this class synchronizes on it.
   */
  private Object lock = null;

  
  /**
   * Passes a null key, so getRuntimeLicense falls back to checkMachineKey the first time it is
   * read.
   */
  public Rest() {
    this((String)null);
  }
  public Rest(String runtimeKey) {
    // Stored before the engine exists, so the key is in place whether or not the default setup
    // below succeeds.
    runtimeLicense = runtimeKey;

    try {
      lock = new Object();
      engine = new RestEngine(this, lock);
      // Stays true while the defaults below are pushed into the engine and is cleared only after
      // they are all applied.
      engine.initializing = true;
      // Runs only when the engine reports design time, and then narrows that flag to whether a GUI
      // is available.
      if(engine.isDesignTime())
        engine.setDesignTime(java.beans.Beans.isGuiAvailable());

      // Defaults the engine starts with: empty strings for Accept, Authorization, LocalFile,
      // Password, URL, User, XErrorPath and XPath, and DOM building and validation switched on.
      engine.setAccept("");
      engine.setAuthorization("");
      engine.setAuthScheme(authBasic);
      engine.setBuildDOM(true);
      // Redirects are not followed by default.
      engine.setFollowRedirects(frNever);
      engine.setLocalFile("");
      engine.setPassword("");
      // The default timeout is 60; setTimeout can change it later.
      engine.setTimeout(60);
      // The transferred-data limit starts at 0; setTransferredDataLimit takes a long.
      engine.setTransferredDataLimit(0);
      engine.setURL("");
      engine.setUser("");
      engine.setValidate(true);
      engine.setXErrorPath("");
      engine.setXPath("");
      
    }
    catch (EngineException e) {
    }
    // Sits outside the try, so the initializing flag is cleared even when one of the default
    // setters throws and that exception is swallowed above.
    engine.initializing = false;
  }


public String getAccept() {

  return engine.getAccept();
}

/**
 * An EngineException from the engine is wrapped in TelteTixException and rethrown; each property
 * setter below uses this same try and catch.
 */
public void setAccept(String accept)
  throws TelteTixException {
  try {
    engine.setAccept(accept);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getAuthorization() {

  return engine.getAuthorization();
}

public void setAuthorization(String authorization)
  throws TelteTixException {
  try {
    engine.setAuthorization(authorization);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public int getAuthScheme() {

  return engine.getAuthScheme();
}

/**
 * Takes one of the auth* codes declared above, for example authDigest = 1.
 */
public void setAuthScheme(int authScheme)
  throws TelteTixException {
  try {
    engine.setAuthScheme(authScheme);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public boolean isBuildDOM() {

  return engine.isBuildDOM();
}

public void setBuildDOM(boolean buildDOM)
  throws TelteTixException {
  try {
    engine.setBuildDOM(buildDOM);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public boolean isConnected() {

  return engine.isConnected();
}

/**
 * Forwards the requested state; whether a connection is opened or closed is decided by the engine.
 */
public void setConnected(boolean connected)
  throws TelteTixException {
  try {
    engine.setConnected(connected);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getContentType() {

  return engine.getContentType();
}

public void setContentType(String contentType)
  throws TelteTixException {
  try {
    engine.setContentType(contentType);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

/**
 * Builds a new HTTPCookieList on every call and passes false as the second argument, while the
 * namespace, header, attribute and element lists below pass true.
 */
public HTTPCookieList getCookies() {

  return new HTTPCookieList(engine.getCookies(), false);
}

public Firewall getFirewall() {

  // A null FirewallImpl from the engine becomes a null result rather than an empty wrapper.
  FirewallImpl retval = engine.getFirewall();

  return (retval != null) ? new Firewall(retval) : null;
}

public void setFirewall(Firewall firewallRef)
  throws TelteTixException {
  try {
    // Unwraps the wrapper with getImpl; passing null hands null to the engine.
    engine.setFirewall((firewallRef != null) ? firewallRef.getImpl() : null);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public int getFollowRedirects() {

  return engine.getFollowRedirects();
}

/**
 * Takes frNever, frAlways or frSameScheme as declared above.
 */
public void setFollowRedirects(int followRedirects)
  throws TelteTixException {
  try {
    engine.setFollowRedirects(followRedirects);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getFrom() {

  return engine.getFrom();
}

public void setFrom(String from)
  throws TelteTixException {
  try {
    engine.setFrom(from);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getHTTPMethod() {

  return engine.getHTTPMethod();
}

public void setHTTPMethod(String HTTPMethod)
  throws TelteTixException {
  try {
    engine.setHTTPMethod(HTTPMethod);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

/**
 * Read-only here: this class offers no setter for the idle state.
 */
public boolean isIdle() {

  return engine.isIdle();
}

public String getIfModifiedSince() {

  return engine.getIfModifiedSince();
}

public void setIfModifiedSince(String ifModifiedSince)
  throws TelteTixException {
  try {
    engine.setIfModifiedSince(ifModifiedSince);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getLocalFile() {

  return engine.getLocalFile();
}

public void setLocalFile(String localFile)
  throws TelteTixException {
  try {
    engine.setLocalFile(localFile);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getLocalHost() {

  return engine.getLocalHost();
}

public void setLocalHost(String localHost)
  throws TelteTixException {
  try {
    engine.setLocalHost(localHost);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public XMLNamespaceList getNamespaces() {

  // Wraps the engine's namespace list in a new XMLNamespaceList on each call.
  return new XMLNamespaceList(engine.getNamespaces(), true);
}

public String getOtherHeaders() {

  return engine.getOtherHeaders();
}

public void setOtherHeaders(String otherHeaders)
  throws TelteTixException {
  try {
    engine.setOtherHeaders(otherHeaders);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public HeaderList getParsedHeaders() {

  // Wraps the engine's parsed headers in a new HeaderList on each call.
  return new HeaderList(engine.getParsedHeaders(), true);
}

public String getPassword() {

  return engine.getPassword();
}

public void setPassword(String password)
  throws TelteTixException {
  try {
    engine.setPassword(password);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public byte[] getPostData() {

  // Returns whatever array the engine returns; unlike the setters, this getter makes no copy here.
  return engine.getPostData();
}

public void setPostData(byte[] postData)
  throws TelteTixException {
  try {
    // Hands the engine a clone, so changes the caller later makes to its own array do not alter
    // the stored post data.
    engine.setPostData((postData != null) ? postData.clone() : null);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public Proxy getProxy() {

  // Same null-preserving wrapping as getFirewall, producing a new Proxy on each non-null call.
  ProxyImpl retval = engine.getProxy();

  return (retval != null) ? new Proxy(retval) : null;
}

public void setProxy(Proxy proxyRef)
  throws TelteTixException {
  try {
    // Unwraps the proxy with getImpl; null is passed through unchanged.
    engine.setProxy((proxyRef != null) ? proxyRef.getImpl() : null);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getReferer() {

  return engine.getReferer();
}

public void setReferer(String referer)
  throws TelteTixException {
  try {
    engine.setReferer(referer);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public Certificate getSSLAcceptServerCert() {

  // A null CertificateImpl becomes null; otherwise a new Certificate wraps the engine's object.
  CertificateImpl retval = engine.getSSLAcceptServerCert();

  return (retval != null) ? new Certificate(retval) : null;
}

public void setSSLAcceptServerCert(Certificate SSLAcceptServerCertRef)
  throws TelteTixException {
  try {
    // Unwraps the certificate with getImpl, or passes null when none is given.
    engine.setSSLAcceptServerCert((SSLAcceptServerCertRef != null) ? SSLAcceptServerCertRef.getImpl() : null);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public Certificate getSSLCert() {

  // Wraps the engine's SSLCert in a new Certificate on each call, or returns null.
  CertificateImpl retval = engine.getSSLCert();

  return (retval != null) ? new Certificate(retval) : null;
}

public void setSSLCert(Certificate SSLCertRef)
  throws TelteTixException {
  try {
    engine.setSSLCert((SSLCertRef != null) ? SSLCertRef.getImpl() : null);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public Certificate getSSLServerCert() {

  // Read-only: this class has no setter for the server certificate, which comes from the engine.
  CertificateImpl retval = engine.getSSLServerCert();

  return (retval != null) ? new Certificate(retval) : null;
}

/**
 * Read-only value taken from the engine; no setter exists for it.
 */
public String getStatusLine() {

  return engine.getStatusLine();
}

public int getTimeout() {

  return engine.getTimeout();
}

public void setTimeout(int timeout)
  throws TelteTixException {
  try {
    engine.setTimeout(timeout);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

/**
 * Returns the engine's array directly, with no copy made in this method.
 */
public byte[] getTransferredData() {

  return engine.getTransferredData();
}

/**
 * Read back as a long, matching the type of setTransferredDataLimit.
 */
public long getTransferredDataLimit() {

  return engine.getTransferredDataLimit();
}

public void setTransferredDataLimit(long transferredDataLimit)
  throws TelteTixException {
  try {
    engine.setTransferredDataLimit(transferredDataLimit);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getTransferredHeaders() {

  return engine.getTransferredHeaders();
}

public String getURL() {

  return engine.getURL();
}

public void setURL(String URL)
  throws TelteTixException {
  try {
    engine.setURL(URL);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getUser() {

  return engine.getUser();
}

public void setUser(String user)
  throws TelteTixException {
  try {
    engine.setUser(user);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public boolean isValidate() {

  return engine.isValidate();
}

public void setValidate(boolean validate)
  throws TelteTixException {
  try {
    engine.setValidate(validate);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

/**
 * Each call wraps the engine's attribute list in a new XMLAttributeList.
 */
public XMLAttributeList getXAttributes() {

  return new XMLAttributeList(engine.getXAttributes(), true);
}

/**
 * Each call wraps the engine's child elements in a new XMLElementList.
 */
public XMLElementList getXChildren() {

  return new XMLElementList(engine.getXChildren(), true);
}

/**
 * The X* getters from here down only read values from the engine; XPath and XErrorPath are the
 * only X properties with setters.
 */
public String getXElement() {

  return engine.getXElement();
}

public String getXErrorPath() {

  return engine.getXErrorPath();
}

public void setXErrorPath(String XErrorPath)
  throws TelteTixException {
  try {
    engine.setXErrorPath(XErrorPath);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getXNamespace() {

  return engine.getXNamespace();
}

public String getXParent() {

  return engine.getXParent();
}

public String getXPath() {

  return engine.getXPath();
}

/**
 * Forwards the path to the engine, which the constructor set to an empty string by default.
 */
public void setXPath(String XPath)
  throws TelteTixException {
  try {
    engine.setXPath(XPath);
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}

public String getXPrefix() {

  return engine.getXPrefix();
}

public String getXSubTree() {

  return engine.getXSubTree();
}

public String getXText() {

  return engine.getXText();
}


 
/**
 * Stores the result of ByteUtil.slice on the given array, offset and count instead of the whole
 * array.
 */
public void setPostData(byte[] postData, int offset, int count)
  throws TelteTixException {
  try {
    engine.setPostData(ByteUtil.slice(postData, offset, count));
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}
 
public void setPostData(String postData)
  throws TelteTixException {
  try {
    // Encodes the string with the charset the engine reports at this moment, so a later charset
    // change does not re-encode data that is already stored.
    engine.setPostData(ByteUtil.toBytes(postData, engine.getCharset()));
  }
  catch (EngineException e) {
    throw new TelteTixException(e);
  }
}


/**
 * Holds the key given to the constructor or to setRuntimeLicense, or the machine key that
 * getRuntimeLicense fetches when none is set.
 */
private String runtimeLicense = null;
/**
 * Set after the first runtime key check that returns normally; operation methods skip the check
 * while it is true.
 */
private boolean licenseChecked = false;

public String getRuntimeLicense()
{
  // Null and empty keys are both treated as unset.
  if ((runtimeLicense == null) || (runtimeLicense.length() <= 0)) {
    try {
      // Passes the fixed value 34, this class and a one-element int array; any exception is
      // swallowed and leaves the key as it was.
      runtimeLicense = LicenseChecker.checkMachineKey(34, teltetix.Rest.class, new int[1]);
    } catch (Exception ex) {
    }
  }
  // Never returns null: an unset key reads as an empty string.
  return ((runtimeLicense == null) ? "" : runtimeLicense);
}
public void setRuntimeLicense(String rtLicense)
{
  // A null or empty argument leaves the current key untouched.
  if ((rtLicense != null) && (rtLicense.length() > 0)) {
    runtimeLicense = rtLicense;
  }
  // Clears the key: for "-" the line above first stores "-", and this line then resets the field
  // to null, so the next getRuntimeLicense call asks checkMachineKey again.
  if ("-".equals(rtLicense)) {
    runtimeLicense = null;
  }
}


/**
 * Runs the one-time key check, then forwards the name and value to the engine; the methods from
 * here to reset follow this same shape.
 */
public void addCookie(String name, String value)
    throws TelteTixException
  {
    try
    {
 
      // Property getters and setters never reach this check; only the operation methods do.
      if (!licenseChecked) {
        // Passes the same fixed value 34 and class as getRuntimeLicense, with the key exactly as
        // stored, which may still be null.
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        // Reached only when the check returns normally, so an EngineException from it leaves the
        // flag false and the check runs again on the next operation. Changing the key with
        // setRuntimeLicense afterwards does not reset the flag.
        licenseChecked = true;
      } 
       engine.addCookie(name,value);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
public String attr(String name)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
      // Returns the engine's value for the named attribute unchanged.
      return engine.attr(name);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
public String config(String optionName)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
      // Matches "NodeID" in any letter case and answers from LicenseBase without consulting the
      // engine; the key check above still runs first.
      if ("NodeID".equalsIgnoreCase(optionName)) {
        return LicenseBase.LIC_GETNODEID();
      }
      return engine.config(optionName);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Passes the URL to the engine for a delete request.
 */
public void delete(String URL)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.delete(URL);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Forwards to the engine, subject to the same key check as the other operations.
 */
public void doEvents()
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.doEvents();
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Passes the URL to the engine's get; the URL property set through setURL is a separate value at
 * this level.
 */
public void get(String URL)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.get(URL);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Returns the engine's boolean answer for the given path.
 */
public boolean hasXPath(String XPath)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
      return engine.hasXPath(XPath);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * The key check also guards interrupt, so the first operation call made may be this one.
 */
public void interrupt()
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.interrupt();
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Sends whatever post data has been set through setPostData to the URL, as the engine handles it.
 */
public void post(String URL)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.post(URL);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Passes the URL to the engine's put after the same key check.
 */
public void put(String URL)
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.put(URL);
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 
/**
 * Forwards to the engine's reset; the license fields and the listener are held by this class and
 * are not touched here.
 */
public void reset()
    throws TelteTixException
  {
    try
    {
 
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(34, teltetix.Rest.class, runtimeLicense);
        licenseChecked = true;
      } 
       engine.reset();
    }
    catch (EngineException e)
    {
      throw new TelteTixException(e);
    } 
  } 



  /**
   * Does not run the key check, so it works even when no key is valid.
   */
  public void dispose()
      throws TelteTixException {
    try {
      // Skips the call when no engine was ever assigned.
      if (engine != null)
        engine.dispose();
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Lets garbage collection release the engine when dispose was never called.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      // Placed in a finally block so the superclass finalizer runs even when dispose throws.
      super.finalize();
    }
  }

  
  private transient String unusedText = null;

  /**
   * Transient, so a deserialized instance has no listener until one is added again; at most one
   * listener is held.
   */
  private transient RestEventListener eventListener =  null;

  /**
   * Each fire* method does nothing when no listener is registered; otherwise it copies its
   * arguments into a new event and calls the matching listener method.
   */
  public void fireCharacters(String text) {
    if(eventListener != null) {
      RestCharactersEvent event = new RestCharactersEvent(this);
event.text = text;
      try {
        // Any Throwable from the listener is caught, including Errors and unchecked exceptions.
        eventListener.characters(event);
      }
      catch(Throwable e) {
        // Wraps the failure with code -1 and prefixes its message, so a listener error that has
        // message "x" is described as "External application error: x".
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        // Called outside the try, so a Throwable thrown by the listener's own error handler leaves
        // this method and handleError below is not reached.
        eventListener.error(errorEvent);
        // Runs after the listener has seen the error event, handing the same exception to the
        // engine.
        engine.handleError(ex);
      }
    }
  }
  public void fireComment(String text) {
    if(eventListener != null) {
      RestCommentEvent event = new RestCommentEvent(this);
event.text = text;
      try {
        eventListener.comment(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * Carries the status code and description given by the engine into the connected event.
   */
  public void fireConnected(int statusCode, String description) {
    if(eventListener != null) {
      RestConnectedEvent event = new RestConnectedEvent(this);
event.statusCode = statusCode;
event.description = description;
      try {
        eventListener.connected(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * Adds the connection event text to the status code and description.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if(eventListener != null) {
      RestConnectionStatusEvent event = new RestConnectionStatusEvent(this);
event.connectionEvent = connectionEvent;
event.statusCode = statusCode;
event.description = description;
      try {
        eventListener.connectionStatus(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireDisconnected(int statusCode, String description) {
    if(eventListener != null) {
      RestDisconnectedEvent event = new RestDisconnectedEvent(this);
event.statusCode = statusCode;
event.description = description;
      try {
        eventListener.disconnected(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * Copies the namespace, local name, qualified name and empty-element flag into the event.
   */
  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty) {
    if(eventListener != null) {
      RestEndElementEvent event = new RestEndElementEvent(this);
event.namespace = namespace;
event.element = element;
event.QName = QName;
event.isEmpty = isEmpty;
      try {
        eventListener.endElement(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireEndPrefixMapping(String prefix) {
    if(eventListener != null) {
      RestEndPrefixMappingEvent event = new RestEndPrefixMappingEvent(this);
event.prefix = prefix;
      try {
        eventListener.endPrefixMapping(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * The direction value comes from the engine as given and is not checked here.
   */
  public void fireEndTransfer(int direction) {
    if(eventListener != null) {
      RestEndTransferEvent event = new RestEndTransferEvent(this);
event.direction = direction;
      try {
        eventListener.endTransfer(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * Unlike the other fire* methods, a failure here is not reported back as a second error event,
   * which would call the same failing handler again; it goes only to handleError.
   */
  public void fireError(int errorCode, String description) {
    if(eventListener != null) {
      RestErrorEvent event = new RestErrorEvent(this);
event.errorCode = errorCode;
event.description = description;
      try {
        eventListener.error(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        engine.handleError(ex);
      }
    }
  }
  /**
   * The value array is an in/out slot: its first element goes into the event and the listener's
   * final value is written back there.
   */
  public void fireEvalEntity(String entity, String[] value) {
    if(eventListener != null) {
      RestEvalEntityEvent event = new RestEvalEntityEvent(this);
event.entity = entity;
// Requires an array with at least one element whenever a listener is registered.
event.value = value[0];
      try {
        eventListener.evalEntity(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
// Runs even after a listener failure, so whatever the listener assigned before throwing is still
// written back.
value[0] = event.value;
    }
  }
  /**
   * Passes a single header field and value to the listener.
   */
  public void fireHeader(String field, String value) {
    if(eventListener != null) {
      RestHeaderEvent event = new RestHeaderEvent(this);
event.field = field;
event.value = value;
      try {
        eventListener.header(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireIgnorableWhitespace(String text) {
    if(eventListener != null) {
      RestIgnorableWhitespaceEvent event = new RestIgnorableWhitespaceEvent(this);
event.text = text;
      try {
        eventListener.ignorableWhitespace(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * Carries the log level, message and log type given by the engine.
   */
  public void fireLog(int logLevel, String message, String logType) {
    if(eventListener != null) {
      RestLogEvent event = new RestLogEvent(this);
event.logLevel = logLevel;
event.message = message;
event.logType = logType;
      try {
        eventListener.log(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireMeta(String text) {
    if(eventListener != null) {
      RestMetaEvent event = new RestMetaEvent(this);
event.text = text;
      try {
        eventListener.meta(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void firePI(String text) {
    if(eventListener != null) {
      RestPIEvent event = new RestPIEvent(this);
event.text = text;
      try {
        eventListener.PI(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * accept works like value in fireEvalEntity: the engine's proposed answer goes in and the
   * listener's decision comes back in accept[0].
   */
  public void fireRedirect(String location, boolean[] accept) {
    if(eventListener != null) {
      RestRedirectEvent event = new RestRedirectEvent(this);
event.location = location;
// Needs at least one element in accept whenever a listener is registered.
event.accept = accept[0];
      try {
        eventListener.redirect(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
// Written back even when the listener threw, so the engine sees any change made before the
// failure.
accept[0] = event.accept;
    }
  }
  /**
   * Copies all six cookie fields into the event.
   */
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    if(eventListener != null) {
      RestSetCookieEvent event = new RestSetCookieEvent(this);
event.name = name;
event.value = value;
event.expires = expires;
event.domain = domain;
event.path = path;
event.secure = secure;
      try {
        eventListener.setCookie(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * The sectionID argument is stored in the event field named sectionId.
   */
  public void fireSpecialSection(String sectionID, String text) {
    if(eventListener != null) {
      RestSpecialSectionEvent event = new RestSpecialSectionEvent(this);
event.sectionId = sectionID;
event.text = text;
      try {
        eventListener.specialSection(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * accept is an in/out slot as in fireRedirect: the listener's verdict on the server certificate
   * is returned in accept[0].
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if(eventListener != null) {
      RestSSLServerAuthenticationEvent event = new RestSSLServerAuthenticationEvent(this);
// The encoded certificate array is passed to the listener as given; this method makes no copy.
event.certEncoded = certEncoded;
event.certSubject = certSubject;
event.certIssuer = certIssuer;
event.status = status;
event.accept = accept[0];
      try {
        eventListener.SSLServerAuthentication(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
// Written back after the catch, so a listener that sets accept and then throws still has its
// choice kept.
accept[0] = event.accept;
    }
  }
  public void fireSSLStatus(String message) {
    if(eventListener != null) {
      RestSSLStatusEvent event = new RestSSLStatusEvent(this);
event.message = message;
      try {
        eventListener.SSLStatus(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty) {
    if(eventListener != null) {
      RestStartElementEvent event = new RestStartElementEvent(this);
event.namespace = namespace;
event.element = element;
event.QName = QName;
event.isEmpty = isEmpty;
      try {
        eventListener.startElement(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireStartPrefixMapping(String prefix, String URI) {
    if(eventListener != null) {
      RestStartPrefixMappingEvent event = new RestStartPrefixMappingEvent(this);
event.prefix = prefix;
event.URI = URI;
      try {
        eventListener.startPrefixMapping(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireStartTransfer(int direction) {
    if(eventListener != null) {
      RestStartTransferEvent event = new RestStartTransferEvent(this);
event.direction = direction;
      try {
        eventListener.startTransfer(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    if(eventListener != null) {
      RestStatusEvent event = new RestStatusEvent(this);
event.HTTPVersion = HTTPVersion;
event.statusCode = statusCode;
event.description = description;
      try {
        eventListener.status(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * The text array is passed through uncopied together with the byte count and percent done.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    if(eventListener != null) {
      RestTransferEvent event = new RestTransferEvent(this);
event.direction = direction;
event.bytesTransferred = bytesTransferred;
event.percentDone = percentDone;
event.text = text;
      try {
        eventListener.transfer(event);
      }
      catch(Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        RestErrorEvent errorEvent = new RestErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.handleError(ex);
      }
    }
  }
  /**
   * Stores one listener and replaces any earlier one; this body never throws the declared
   * TooManyListenersException.
   */
  public synchronized void addRestEventListener(RestEventListener eventListener) throws java.util.TooManyListenersException {
    this.eventListener = eventListener;
  }
  public synchronized void removeRestEventListener(RestEventListener eventListener) {
    // Compares by reference, so removing a listener that is not the current one leaves the
    // registered listener in place.
    if (this.eventListener == eventListener)
      this.eventListener = null;
  }

}
