/*
 * Wraps a zip engine as a JavaBean. The constructor builds one ZipEngine, hands it this object and
 * a private lock, and loads the default settings. The archive getters and setters pass straight to
 * the engine and rethrow each EngineException as TelriFenException. Operations such as compress,
 * extract and scan first run a runtime license check once per instance, then call the engine. The
 * engine reports back through the fire methods, which wrap the values in event objects for the
 * single registered listener and copy the listener's changes back through one-element arrays.
 */
package telrifen;

import RalveVex.ZipEngine;
import RalveVex.ByteUtil;
import RalveVex.EngineException;
import RalveVex.ZipComponent;
import RalveVex.LicenseChecker;
import RalveVex.LicenseBase;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around a ZipEngine. Each property delegates to the engine, and each EngineException
 * is rethrown as TelriFenException.
 */
public class Zip
  implements ZipComponent, Serializable {
  private transient String unusedText = null;

  /**
   * Compression method codes stored by the engine; ZipCompressionMethodPropertyEditor maps them to
   * and from these constant names, and the constructor starts with cmDeflate.
   */
  public static final int cmDeflate = 0;

  public static final int cmPPMd = 1;

  public static final int cmBzip2 = 2;

  /**
   * Encryption algorithm codes, mapped to names by ZipEncryptionAlgorithmPropertyEditor; eaDefault
   * is the constructor's starting value.
   */
  public static final int eaDefault = 0;

  public static final int eaAESWeak = 1;

  public static final int eaAESStrong = 2;

  public static final int eaAESMaximum = 3;

  /**
   * Created once in the constructor; every property and operation call goes through it.
   */
  private ZipEngine engine = null;

  /**
   * Shared with the engine at construction. It is an Object array, which is Serializable, so it
   * can stay a non-transient field of this Serializable bean.
   */
  private Object lock = null;

  /**
   * Only one listener is held at a time. Being transient, it is null after deserialization until a
   * listener is added again.
   */
  private transient ZipEventListener listener = null;

  /**
   * Key passed to the license check; null until set by the constructor, setRuntimeLicense or
   * getRuntimeLicense.
   */
  private String runtimeLicense = null;
  /**
   * Set to true only after checkRuntimeKey returns, so a check that throws is tried again on the
   * next operation.
   */
  private boolean licenseChecked = false;

  /**
   * Text comes from AboutPropertyEditor; setAbout exists so ZipBeanInfo can name a setter for the
   * About property.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String about) {
    // fake out the bean builder property
  }

  public Zip() {
    // No key is given here; it can be supplied later through setRuntimeLicense or looked up by
    // getRuntimeLicense.
    this(null);
  }

  public Zip(String rtk) {
    this.runtimeLicense = rtk;
    try {
      this.lock = new Object[0];
      engine = new ZipEngine(this, lock);
      // The busy flag stays set while the defaults are applied and is cleared after the try block
      // whether or not a default setter threw.
      engine.busy = true;
      // The GUI state from java.beans.Beans is passed on only when the engine says it needs it.
      if (engine.isGuiRequired())
        engine.setGuiAvailable(Beans.isGuiAvailable());
      // Defaults: no archive name, level 4, deflate, default encryption, no exclusions or target
      // path, overwrite and subdirectory recursion on, and an empty password and comment.
      engine.setArchiveFile("");
      engine.setCompressionLevel(4);
      engine.setCompressionMethod(cmDeflate);
      engine.setEncryptionAlgorithm(eaDefault);
      engine.setExcludedFiles("");
      engine.setExtractToPath("");
      engine.setOverwriteFiles(true);
      engine.setPassword("");
      engine.setRecurseSubdirectories(true);
      engine.setZipComment("");

    }
    catch (EngineException ex) { }
    engine.busy = false;
  }

  public String getArchiveFile() {
    return engine.getArchiveFile();
  }
  public void setArchiveFile(String value) throws TelriFenException {
    try {
      engine.setArchiveFile(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public int getCompressionLevel() {
    return engine.getCompressionLevel();
  }
  public void setCompressionLevel(int value) throws TelriFenException {
    try {
      engine.setCompressionLevel(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public int getCompressionMethod() {
    return engine.getCompressionMethod();
  }
  public void setCompressionMethod(int value) throws TelriFenException {
    try {
      engine.setCompressionMethod(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public int getEncryptionAlgorithm() {
    return engine.getEncryptionAlgorithm();
  }
  public void setEncryptionAlgorithm(int value) throws TelriFenException {
    try {
      engine.setEncryptionAlgorithm(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public String getExcludedFiles() {
    return engine.getExcludedFiles();
  }
  public void setExcludedFiles(String value) throws TelriFenException {
    try {
      engine.setExcludedFiles(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public String getExtractToPath() {
    return engine.getExtractToPath();
  }
  public void setExtractToPath(String value) throws TelriFenException {
    try {
      engine.setExtractToPath(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public ZIPFileList getFiles() {
    // Builds a new ZIPFileList around the engine's current file list on each call.
    return new ZIPFileList(engine.getFileList(), false);
  }

  public boolean isOverwriteFiles() {
    return engine.isOverwriteFiles();
  }
  public void setOverwriteFiles(boolean value) throws TelriFenException {
    try {
      engine.setOverwriteFiles(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public String getPassword() {
    return engine.getPassword();
  }
  public void setPassword(String value) throws TelriFenException {
    try {
      engine.setPassword(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public boolean isRecurseSubdirectories() {
    return engine.isRecurseSubdirectories();
  }
  public void setRecurseSubdirectories(boolean value) throws TelriFenException {
    try {
      engine.setRecurseSubdirectories(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public String getZipComment() {
    return engine.getZipComment();
  }
  public void setZipComment(String value) throws TelriFenException {
    try {
      engine.setZipComment(value);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public byte[] getZipData() {
    return engine.getZipData();
  }
  public void setZipData(byte[] value) throws TelriFenException {
    try {
      // The engine gets a clone, so later changes to the caller's array do not reach it; null is
      // passed through unchanged.
      engine.setZipData( value != null ? value.clone() : null );
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  /**
   * Takes part of a larger buffer; the engine receives what ByteUtil.copyRange returns for offset
   * and count, not the caller's array.
   */
  public void setZipData(byte[] bytes, int offset, int count) throws TelriFenException {
    try {
      engine.setZipData(ByteUtil.copyRange(bytes, offset, count));
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void setZipData(String s) throws TelriFenException {
    try {
      // The string is turned into bytes with the engine's current encoding, so changing that
      // encoding changes which bytes the engine receives.
      engine.setZipData(ByteUtil.toBytes(s, engine.getEncoding()));
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  /**
   * A non-empty stored key is returned as is. Otherwise the machine key is looked up and stored
   * for later calls; if the lookup fails the result is "", never null.
   */
  public String getRuntimeLicense() {
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0)
        return this.runtimeLicense;
    try {
      this.runtimeLicense = LicenseChecker.checkMachineKey(31, Zip.class, new int[1]);
    } catch (Exception e) { }
    return this.runtimeLicense == null ? "" : this.runtimeLicense;
  }
  public void setRuntimeLicense(String rtk) {
    // A null or empty key is ignored and the previous key is kept.
    if (rtk != null && rtk.length() > 0)
        this.runtimeLicense = rtk;
    // "-" clears the key: it first passes the non-empty test and is stored, then is replaced by
    // null here.
    if ("-".equals(rtk))
        this.runtimeLicense = null;
  }

  public void abort() throws TelriFenException  {
    try {
      // Every operation below starts with this same one-time license gate, so the first operation
      // on an instance may fail with a license error before any engine work is done.
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.abort();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void appendFiles() throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.appendFiles();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void compress() throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.compress();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  /**
   * "NodeID", in any letter case (for example "nodeid"), returns the licensing node ID instead of
   * querying the engine; any other string goes to engine.getConfig.
   */
  public String config(String configurationString) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      if ("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      }
      return engine.getConfig(configurationString);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void delete(String fileName) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.delete(fileName);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void extract(String fileName) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.extract(fileName);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void extractAll() throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.extractAll();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void includeFiles(String fileList) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.includeFiles(fileList);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void reset() throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.reset();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void scan() throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.scan();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  /**
   * Unlike the plain property setters, the stream setters go through the license gate before
   * reaching the engine.
   */
  public void setArchiveInputStream(InputStream sourceStream) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.setArchiveInputStream(sourceStream);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void setArchiveOutputStream(OutputStream destinationStream) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.setArchiveOutputStream(destinationStream);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }
  public void update(String fileName) throws TelriFenException  {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.checkRuntimeKey(31, Zip.class, this.runtimeLicense);
        this.licenseChecked = true;
      }

      engine.update(fileName);
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  // Begin lifetime stuff
   public void dispose() throws TelriFenException {
    try {
      // The null test allows a call on an object whose engine was never set; close failures are
      // rethrown as TelriFenException.
      if (engine != null) engine.close();
    }
    catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  protected void finalize() throws Throwable {
    try {
       // Closes the engine when the object is collected; super.finalize runs in the finally block
       // even if dispose throws.
       dispose();
    }
    finally {
       super.finalize();
    }
  }
  // End lifetime stuff


  public void fireBeginFile(int aIndex, boolean[] aSkip) {
    // Nothing is built when no listener is registered. aSkip is an in/out array: its first element
    // seeds the event and receives the listener's choice afterwards, even if the listener threw.
    if (listener != null) {
      ZipBeginFileEvent e = new ZipBeginFileEvent(this);
        e.index = aIndex;
        e.skip = aSkip[0];
      try { listener.beginFile(e); }
      catch (Throwable t) {
        // Anything the listener throws is wrapped with code -1, shown to the same listener as an
        // error event, and reported to the engine.
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipErrorEvent ee = new ZipErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
      aSkip[0] = e.skip;

    }
  }

  public void fireEndFile(int aIndex) {
    if (listener != null) {
      ZipEndFileEvent e = new ZipEndFileEvent(this);
        e.index = aIndex;
      try { listener.endFile(e); }
      catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipErrorEvent ee = new ZipErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }

    }
  }

  /**
   * The listener can set ignore, and that value is copied back through aIgnore[0].
   */
  public void fireError(String aDescription, int aErrorCode, int aIndex, String aFilename, boolean[] aIgnore) {
    if (listener != null) {
      ZipErrorEvent e = new ZipErrorEvent(this);
        e.description = aDescription;
        e.errorCode = aErrorCode;
        e.index = aIndex;
        e.filename = aFilename;
        e.ignore = aIgnore[0];
      try { listener.error(e); }
      catch (Throwable t) {
        // A throw from the error handler is reported only to the engine and is not sent back to
        // listener.error.
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ex);
      }
      aIgnore[0] = e.ignore;

    }
  }

  /**
   * The listener may change both the target file name and the overwrite decision; both are written
   * back into the caller's arrays.
   */
  public void fireOverwrite(String[] aFilename, boolean[] aOverwrite) {
    if (listener != null) {
      ZipOverwriteEvent e = new ZipOverwriteEvent(this);
        e.filename = aFilename[0];
        e.overwrite = aOverwrite[0];
      try { listener.overwrite(e); }
      catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipErrorEvent ee = new ZipErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
      aFilename[0] = e.filename;
      aOverwrite[0] = e.overwrite;

    }
  }

  /**
   * The listener can supply or replace the password for the entry at aIndex; the value is returned
   * through aPassword[0].
   */
  public void firePassword(int aIndex, String[] aPassword) {
    if (listener != null) {
      ZipPasswordEvent e = new ZipPasswordEvent(this);
        e.index = aIndex;
        e.password = aPassword[0];
      try { listener.password(e); }
      catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipErrorEvent ee = new ZipErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
      aPassword[0] = e.password;

    }
  }

  public void fireProgress(byte[] aData, String aFile, long aBytesProcessed, int aPercentProcessed) {
    if (listener != null) {
      ZipProgressEvent e = new ZipProgressEvent(this);
        // The data array is handed over as is, and nothing is copied back from this event.
        e.data = aData;
        e.filename = aFile;
        e.bytesProcessed = aBytesProcessed;
        e.percentProcessed = aPercentProcessed;
      try { listener.progress(e); }
      catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipErrorEvent ee = new ZipErrorEvent(this);
        ee.errorCode = ex.getErrorCode();
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }

    }
  }

   /**
    * Adding a listener replaces any listener already set instead of throwing.
    */
   public synchronized void addZipEventListener(ZipEventListener l)
       throws TooManyListenersException {

      listener = l;

   }

   public synchronized void removeZipEventListener(ZipEventListener l) {

      // Clears the listener only when the same instance is passed in; any other argument leaves it
      // unchanged.
      if (listener == l)
        listener = null;

   }


}
