/*
 * Wraps a MIME engine that does the encoding and decoding, passing each property get and set
 * straight to it and turning every EngineException into a TelteTixException. The engine is built
 * in the constructor with this object and a lock, and it is given the fire methods through this
 * object, which pass error, header and progress events to the one registered listener. Before the
 * first config call or any encode, decode or reset operation, the runtime license is checked, and
 * once a check passes the licenseChecked flag lets later calls skip it. dispose releases the
 * engine, and finalize calls dispose.
 */
package teltetix;

import PridaRix.ByteUtil;
import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.MimeComponent;
import PridaRix.MimeEngine;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The MIME component provides MIME encoding and decoding capabilities.
 *
 * <h3>Decoding</h3>
 * To decode MIME data, call "decodeFromString", "decodeFromFile" or "decodeFromStream". The decoded parts are returned by "getParts".
 * <h3>Encoding</h3>
 * To encode a MIME message, fill the message headers and the parts, then call "encodeToString", "encodeToFile" or "encodeToStream".
 *
 */
public class Mime implements MimeComponent, Serializable
{
  private transient String unusedText = null;
  private MimeEngine engine = null;
  /**
   * An empty array created in the constructor and handed to the engine together with this object.
   */
  private Object lock = null;

  /**
   * Holds at most one listener, and every fire method does nothing while it is null; being
   * transient, it is null again after deserialization.
   */
  private transient MimeEventListener eventListener = null;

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

  public Mime()
  {
    // Delegates with a null license, so getRuntimeLicense later falls back to the machine key
    // lookup.
    this(null);
  }

  public Mime(String runtimeLicense)
  {
    super();
    // The key is only stored here; it is checked on the first operation call, not in the
    // constructor.
    this.runtimeLicense = runtimeLicense;

    try
    {
      lock = new Object[0];
      engine = new MimeEngine(this, lock);
      // The initializing flag stays raised while the defaults below are set and is lowered after
      // the try block, whether or not a setter threw.
      this.engine.initializing = true;
      // Only at design time is the engine told whether a GUI is available, as reported by
      // java.beans.Beans.
      if (engine.isDesignTime())
          engine.setGuiAvailable(Beans.isGuiAvailable());

      // Boundary, content type, its attributes and the header string all start as empty strings;
      // an EngineException from these setters is caught and dropped.
      engine.setBoundary( "" );
      engine.setContentType( "" );
      engine.setContentTypeAttr( "" );
      engine.setMessageHeadersString( "" );
    }
    catch (EngineException ex)
    {
    }

    this.engine.initializing = false;
  }

  /**
   * The multipart boundary to use during encoding and decoding.
   */
  public String getBoundary()
  {
    return engine.getBoundary();
  }

  /**
   * The multipart boundary to use during encoding and decoding.
   */
  public void setBoundary(String value) throws TelteTixException
  {
    try
    {
      engine.setBoundary(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The content type of the message.
   */
  public String getContentType()
  {
    return engine.getContentType();
  }

  /**
   * The content type of the message.
   */
  public void setContentType(String value) throws TelteTixException
  {
    try
    {
      engine.setContentType(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The content type attributes.
   */
  public String getContentTypeAttr()
  {
    return engine.getContentTypeAttr();
  }

  /**
   * The content type attributes.
   */
  public void setContentTypeAttr(String value) throws TelteTixException
  {
    try
    {
      engine.setContentTypeAttr(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The message data.
   */
  public byte[] getMessage()
  {
    return engine.getMessage();
  }

  /**
   * The message data.
   */
  public void setMessage(byte[] value) throws TelteTixException
  {
    try
    {
      // The array is cloned so that later changes the caller makes to it do not reach the engine;
      // null is passed on as null.
      engine.setMessage(value != null ? value.clone() : null);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The list of message headers.
   */
  public HeaderList getMessageHeaders()
  {
    return new HeaderList(engine.getMessageHeaders(), false);
  }

  /**
   * The set of headers found at the top-level of the message.
   */
  public String getMessageHeadersString()
  {
    return engine.getMessageHeadersString();
  }

  /**
   * The set of headers found at the top-level of the message.
   */
  public void setMessageHeadersString(String value) throws TelteTixException
  {
    try
    {
      engine.setMessageHeadersString(value);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The list of parts.
   */
  public MIMEPartList getParts()
  {
    return new MIMEPartList(engine.getParts(), false);
  }

  public void setMessage(byte[] value, int offset, int count) throws TelteTixException
  {
    try
    {
      // Only the part of value picked out by offset and count, as cut by ByteUtil.slice, becomes
      // the message.
      engine.setMessage(ByteUtil.slice(value, offset, count));
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void setMessage(String value) throws TelteTixException
  {
    try
    {
      // The text is turned into bytes with the engine's charset as it is at this call, so a
      // charset set afterwards does not change these bytes.
      engine.setMessage(ByteUtil.toBytes(value, engine.getCharset()));
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }



  /**
   * Holds the key given to the constructor or setter, or the machine key stored by
   * getRuntimeLicense; null means none.
   */
  private String runtimeLicense = null;
  public String getRuntimeLicense() {
    // A non-empty stored key is returned as is; a null or empty one makes the method ask for the
    // machine key with the constant 28 and store the answer in the field.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return this.runtimeLicense;
    }
     // A failing lookup is ignored and leaves the field unchanged, so a field that was null or
     // empty yields an empty string.
     try {
        runtimeLicense = LicenseChecker.checkMachineKey(
            28, Mime.class, new int[1]);
    } catch (Exception e) {
    }
    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  public void setRuntimeLicense(String runtimeLicense) {
    // Null and empty values are ignored and keep the current key; setRuntimeLicense("") leaves an
    // earlier key in place.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    // A single dash clears the key: the branch above first stores it, then this line replaces it
    // with null.
    if ("-".equals(runtimeLicense))
      this.runtimeLicense = null;
  }

  /**
   * Set only after a runtime key check returns without throwing, and never cleared, so once a
   * check passes no later call repeats it.
   */
  private boolean licenseChecked = false;


  public String config(String propID) throws TelteTixException
  {
    try
    {
      // The license check runs first, so even a NodeID query fails when the runtime key is
      // rejected.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }
      // NodeID is matched ignoring case and answered from the license layer instead of the engine.
      if ("NodeID".equalsIgnoreCase(propID)) {
        return  LicenseBase.LIC_GETNODEID();
      }

      return engine.getConfig(propID);
    } catch (EngineException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * No file is passed in, so the engine reads from its own settings; the decoded parts are then
   * read through getParts.
   */
  public void decodeFromFile() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.decodeFromFile();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void decodeFromStream(InputStream stream) throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.decodeFromStream(stream);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Takes no argument, so the data to decode must already be held by the engine, for example
   * through setMessage.
   */
  public void decodeFromString() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.decodeFromString();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void encodeToFile() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.encodeToFile();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void encodeToStream(OutputStream stream) throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.encodeToStream(stream);
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void encodeToString() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.encodeToString();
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
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.reset();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }

  public void resetData() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(28, Mime.class, runtimeLicense);
        licenseChecked = true;
      }

      engine.resetData();
    }
    catch (EngineException ex)
    {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The null check covers an engine that was never created. Release errors surface as
   * TelteTixException.
   */
  public void dispose() throws TelteTixException
  {
    try
    {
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
   * Unlike the header and progress methods, a listener failure here goes only to
   * engine.handleError and is not reported back through error.
   */
  public void fireError(int errorCode, String description) {
    if (this.eventListener != null) {
      MimeErrorEvent e = new MimeErrorEvent(this);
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

  public void fireHeader(int partIndex, String field, byte[] value) {
    if (this.eventListener != null) {
      MimeHeaderEvent e = new MimeHeaderEvent(this);
      e.partIndex = partIndex;
      e.field = field;
      // The caller's array is assigned to the event as is, so the listener sees that same array.
      e.value = value;
      try {
        this.eventListener.header(e);
      } catch (Throwable ex) {
        EngineException exxx = new EngineException(ex, -1,  "External application error: " + ex.getMessage());
        MimeErrorEvent error = new MimeErrorEvent(this);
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
   * The percentage is passed on as given; this method enforces no range.
   */
  public void fireProgress(int percentDone) {
    if (this.eventListener != null) {
      MimeProgressEvent e = new MimeProgressEvent(this);
      e.percentDone = percentDone;
      try {
        this.eventListener.progress(e);
      } catch (Throwable ex) {
        EngineException exxx = new EngineException(ex, -1,  "External application error: " + ex.getMessage());
        MimeErrorEvent error = new MimeErrorEvent(this);
        error.errorCode = exxx.getErrorCode();
        error.description = exxx.getMessage();
        this.eventListener.error(error);
        this.engine.handleError(exxx);
      }

    }
  }

  /**
   * Registration keeps one listener: a new one replaces any earlier one, and this method never
   * throws the declared TooManyListenersException.
   */
  public synchronized void addMimeEventListener(MimeEventListener value)
      throws TooManyListenersException {
    this.eventListener = value;
  }

  /**
   * The listener is cleared only when the same object, compared by reference, is passed; any other
   * value leaves it registered.
   */
  public synchronized void removeMimeEventListener(MimeEventListener value) {
    if (this.eventListener == value)
      this.eventListener = null;
  }
}
