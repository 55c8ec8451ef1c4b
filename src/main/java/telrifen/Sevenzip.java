package telrifen;

import RalveVex.ByteUtil;
import RalveVex.CoreException;
import RalveVex.LicenseBase;
import RalveVex.LicenseChecker;
import RalveVex.SevenzipCore;
import RalveVex.SevenzipEventSink;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Facade over SevenzipCore. Property accessors delegate to the engine. Action methods run a
 * one-time runtime license check first. The engine calls back through the fire methods to reach
 * the single registered listener.
 */
public class Sevenzip implements SevenzipEventSink, Serializable {

  public String getAbout() {

    return AboutPropertyEditor.getAboutText();

  }

  public void setAbout(String value) { }

  private transient String unusedText = null;

  public static final int   cmszLzma = 0;
  public static final int   cmszBzip2 = 1;
  public static final int   cmszDelta = 2;
  public static final int   cmszCopy = 3;
  public static final int   cmszDeflate = 4;
  public static final int   cmszLzma2 = 5;
  private SevenzipCore engine = null;
  private Object lock = null;
  /**
   * transient: a deserialized instance has no listener until one is added again.
   */
  private transient SevenzipEventListener listener = null;
  private String runtimeLicense = null;
  /**
   * Set only after the runtime key check returns. If the check throws, it stays false and the next
   * action method checks again.
   */
  private boolean licenseChecked = false;

  /**
   * Creates a new Sevenzip.
   **/
  public Sevenzip() {

    // A null license makes getRuntimeLicense fall back to the machine key.
    this(null);

  }

  public Sevenzip(String runtimeLicenseString) {

        // Set the runtime license key
        runtimeLicense = runtimeLicenseString;

    try {
      lock = new Object[0];
      // The engine receives this object as its event sink together with the shared lock.
      engine = new SevenzipCore(this, lock);

      // Apply the default property values
      engine.initializing = true;
      if (engine.checksGuiAvailable()) 
        engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setArchiveFile("");
      engine.setCompressionLevel(3);
      engine.setCompressionMethod(cmszLzma);
      engine.setExcludedFiles("");
      engine.setExtractToPath("");
      engine.setOverwriteFiles(true);
      engine.setPassword("");
      engine.setRecurseSubdirectories(true);
    } catch (CoreException ipwEx) { }
    // This line sits outside the try, so initializing is cleared even when a default setter
    // throws. Any defaults after a failing setter are skipped silently.
    engine.initializing = false;

  }

  /**
   * The 7Zip filename on the local disk.
   **/
  public String getArchiveFile() {

    return engine.getArchiveFile();

  }

  public void setArchiveFile(String value) throws TelriFenException {

    try {
      engine.setArchiveFile(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The compression level associated with the compressed item.
   **/
  public int getCompressionLevel() {

    return engine.getCompressionLevel();

  }

  public void setCompressionLevel(int value) throws TelriFenException {

    try {
      engine.setCompressionLevel(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The compression method associated with the compressed item.
   **/
  public int getCompressionMethod() {

    return engine.getCompressionMethod();

  }

  public void setCompressionMethod(int value) throws TelriFenException {

    try {
      engine.setCompressionMethod(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Set this value to limit the files returned from scan() or allow them to be excluded from 
   * compress().
   **/
  public String getExcludedFiles() {

    return engine.getExcludedFiles();

  }

  public void setExcludedFiles(String value) throws TelriFenException {

    try {
      engine.setExcludedFiles(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Set this value to extract all files to the specified directory or to extract files associated with the Files Collection.
   **/
  public String getExtractToPath() {

    return engine.getExtractToPath();

  }

  public void setExtractToPath(String value) throws TelriFenException {

    try {
      engine.setExtractToPath(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Used to query specific information about items in the archive.
   **/
  public SevenZipFileList getFiles() {

    // Each call builds a new, writable list over the engine's records. Nothing is cached.
    return new SevenZipFileList(engine.getFiles(), false);

  }

  /**
   * If set to true files will automatically be overwritten.
   **/
  public boolean isOverwriteFiles() {

    return engine.isOverwriteFiles();

  }

  public void setOverwriteFiles(boolean value) throws TelriFenException {

    try {
      engine.setOverwriteFiles(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Set this value to the password used in decompressing an archive or compressing files.
   **/
  public String getPassword() {

    return engine.getPassword();

  }

  public void setPassword(String value) throws TelriFenException {

    try {
      engine.setPassword(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * If set to true the scan and compress methods will recurse into any subdirectories during the operation.
   **/
  public boolean isRecurseSubdirectories() {

    return engine.isRecurseSubdirectories();

  }

  public void setRecurseSubdirectories(boolean value) throws TelriFenException {

    try {
      engine.setRecurseSubdirectories(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  public void setSevenZipData(byte[] data) throws TelriFenException {

    try {
      // The array is cloned so the caller may reuse it. null is passed through.
      engine.setSevenZipData((data != null) ? data.clone() : null);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  public void setSevenZipData(byte[] data, int offset, int length) throws TelriFenException {

    try {
      engine.setSevenZipData(ByteUtil.copyRange(data, offset, length));
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  public void setSevenZipData(String data) throws TelriFenException {

    try {
      // Text is encoded with the engine's charset, unlike SevenZipFile.setInputData(String).
      engine.setSevenZipData(ByteUtil.toBytes(data, engine.getCharset()));
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  public String getRuntimeLicense() {

    // If the runtime license value has been set, return it
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;

    // Otherwise ask the license checker for the machine key
    try {
      // This runs only when no key is set. Failures are ignored, so the method returns "" rather
      // than null or throwing. A found key is stored, so later calls return it without asking
      // again.
      runtimeLicense = LicenseChecker.checkMachineKey(99, Sevenzip.class, new int[1]);
    } catch (Exception e) {
    }

    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  public void setRuntimeLicense(String runtimeLicenseString) {

        // null or empty input keeps the current value. "-" is first stored, then cleared to null,
        // which returns to the machine-key lookup.
        if (runtimeLicenseString != null && runtimeLicenseString.length() > 0) runtimeLicense = runtimeLicenseString;
        if ("-".equals(runtimeLicenseString)) runtimeLicense = null;
    }

  /**
   * Aborts the current method.
   **/
  public void abort() throws TelriFenException {

    try {
      // The license is checked only on the first action call per instance. Property setters and
      // dispose never check it.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.abort();
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method will append files specified that exist in the archive previously.
   **/
  public void appendFiles() throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.appendFiles();
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method compresses selected files and any files in the Files collection into a 7-Zip archive.
   **/
  public void compress() throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.compress();
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Sets or retrieves a configuration setting.
   **/
  public String config(String setting) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      // Matched case-insensitively and answered without consulting the engine or its settings.
      if ("NodeID".equalsIgnoreCase(setting))
        return LicenseBase.LIC_GETNODEID();
      return engine.config(setting);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method will delete selected files from the 7-Zip archive.
   **/
  public void delete(String fileNames) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.delete(fileNames);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Extracts the file from the archive into the path specified.
   **/
  public void extract(String fileName) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.extract(fileName);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method finds all the files in the archive file and then uncompresses them all.
   **/
  public void extractAll() throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.extractAll();
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Adds files in the comma separated list to the Files Collection.
   **/
  public void includeFiles(String fileNames) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.includeFiles(fileNames);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Resets the current state of the Sevenzip.
   **/
  public void reset() throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method can be used to scan the 7-Zip archive for filenames and respond to the BeginFile event for each.
   **/
  public void scan() throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.scan();
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Sets the input stream to associate with the archive file.
   **/
  public void setArchiveInputStream(InputStream stream) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.setArchiveInputStream(stream);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Sets the output stream to associate with the archive file.
   **/
  public void setArchiveOutputStream(OutputStream stream) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.setArchiveOutputStream(stream);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method will update selected files in the 7-Zip that exist in the archive file previously.
   **/
  public void update(String fileNames) throws TelriFenException {

    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(99, Sevenzip.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.update(fileNames);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * This method will dispose of resources used internally by the control.
   **/
  public void dispose() throws TelriFenException {

    try {
      // Guarded so dispose does nothing when there is no engine.
      if (engine != null) {
        engine.dispose();
      }
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * Finalize: ensures that resources used internally by the control are disposed.
   **/
  @Override
  protected void finalize() throws java.lang.Throwable {

    // A failure in dispose propagates out of finalize, but super.finalize still runs through the
    // finally block.
    try {
      dispose();
    } finally {
      super.finalize();
    }

  }

  /**
   * Engine callback. skip is a one-element in/out array, and the listener's choice is written back
   * even when the listener throws.
   */
  public void fireBeginFile(int index, boolean[] skip) {
    if (listener != null) {
      SevenzipBeginFileEvent e = new SevenzipBeginFileEvent(this);

      e.index = index;
      e.skip = skip[0];

      try {
        listener.beginFile(e);
      } catch (Throwable ee){
        // A listener failure becomes a CoreException with code -1. It is reported to the same
        // listener as an error event, then passed to the engine through setEventError.
        CoreException telrifen_exception = new CoreException(ee, -1, "External application error: " + ee.getMessage());
        SevenzipErrorEvent errorEvent = new SevenzipErrorEvent(this);
        errorEvent.errorCode = telrifen_exception.getCode();
        errorEvent.description = telrifen_exception.getMessage();
        listener.error(errorEvent);
        engine.setEventError(telrifen_exception);
      }

      skip[0]=e.skip;
    }
  }
  
  public void fireEndFile(int index) {
    if (listener != null) {
      SevenzipEndFileEvent e = new SevenzipEndFileEvent(this);

      e.index = index;

      try {
        listener.endFile(e);
      } catch (Throwable ee){
        CoreException telrifen_exception = new CoreException(ee, -1, "External application error: " + ee.getMessage());
        SevenzipErrorEvent errorEvent = new SevenzipErrorEvent(this);
        errorEvent.errorCode = telrifen_exception.getCode();
        errorEvent.description = telrifen_exception.getMessage();
        listener.error(errorEvent);
        engine.setEventError(telrifen_exception);
      }

    }
  }
  
  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
    if (listener != null) {
      SevenzipErrorEvent e = new SevenzipErrorEvent(this);

      e.description = description;
      e.errorCode = errorCode;
      e.index = index;
      e.filename = filename;
      e.ignore = ignore[0];

      try {
        listener.error(e);
      } catch (Throwable ee){
        // No nested error event is raised here, so a failing error handler is never called again
        // for its own failure.
        CoreException telrifen_exception = new CoreException(ee, -1, "External application error: " + ee.getMessage());
        engine.setEventError(telrifen_exception);
      }

      // The listener's ignore decision is returned to the engine through the array.
      ignore[0]=e.ignore;
    }
  }
  
  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (listener != null) {
      SevenzipOverwriteEvent e = new SevenzipOverwriteEvent(this);

      e.filename = filename[0];
      e.overwrite = overwrite[0];

      try {
        listener.overwrite(e);
      } catch (Throwable ee){
        CoreException telrifen_exception = new CoreException(ee, -1, "External application error: " + ee.getMessage());
        SevenzipErrorEvent errorEvent = new SevenzipErrorEvent(this);
        errorEvent.errorCode = telrifen_exception.getCode();
        errorEvent.description = telrifen_exception.getMessage();
        listener.error(errorEvent);
        engine.setEventError(telrifen_exception);
      }

      // Both values are written back, so the listener can change the target filename as well as
      // the overwrite decision.
      filename[0]=e.filename;
      overwrite[0]=e.overwrite;
    }
  }
  
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (listener != null) {
      SevenzipProgressEvent e = new SevenzipProgressEvent(this);

      // data is passed by reference, not copied.
      e.data = data;
      e.filename = filename;
      e.bytesProcessed = bytesProcessed;
      e.percentProcessed = percentProcessed;

      try {
        listener.progress(e);
      } catch (Throwable ee){
        CoreException telrifen_exception = new CoreException(ee, -1, "External application error: " + ee.getMessage());
        SevenzipErrorEvent errorEvent = new SevenzipErrorEvent(this);
        errorEvent.errorCode = telrifen_exception.getCode();
        errorEvent.description = telrifen_exception.getMessage();
        listener.error(errorEvent);
        engine.setEventError(telrifen_exception);
      }

    }
  }
  
  /**
   * Only one listener is kept, and adding a listener replaces the previous one. This code never
   * throws TooManyListenersException.
   */
  public synchronized void addSevenzipEventListener(SevenzipEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }

  public synchronized void removeSevenzipEventListener(SevenzipEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
  }
  

}

/* end of Sevenzip.java */
