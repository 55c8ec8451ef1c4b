/*
 * Tar exposes TAR archiving as a bean and forwards every property and action to a TarEngine,
 * turning each CoreException into a TelriFenException. The constructor loads default settings
 * while the engine's initializing flag is set. Each action method verifies the runtime license
 * once per instance before calling the engine; dispose is the only engine call that skips the
 * check. In return, the engine calls the fire methods of TarEventSink. These pass each event to a
 * single listener and carry values in and out through one-element arrays. An exception thrown by
 * the listener is recorded on the engine through setEventError.
 */
package telrifen;

import RalveVex.ByteUtil;
import RalveVex.CoreException;
import RalveVex.LicenseBase;
import RalveVex.LicenseChecker;
import RalveVex.TarEngine;
import RalveVex.TarEventSink;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Tar component creates and extracts TAR archives.
 */
public class Tar implements TarEventSink, Serializable {
  private transient String unusedText = null;

  /**
   * The engine holds all archive state; the getters and setters here keep none of their own.
   */
  private TarEngine engine = null;
  /**
   * The same lock object is handed to the engine in the constructor.
   */
  private Object lock = null;
  private transient TarEventListener eventListener = null;
  private String runtimeKey = null;
  /**
   * Set only after checkRuntimeKey returns normally, so a failed check is repeated on the next
   * action call.
   */
  private boolean keyChecked = false;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String value) {
    // read-only: use a custom property editor
  }

  /**
   * Creates an instance of Tar
   */
  public Tar() {
    // A null key leaves getRuntimeLicense to try the machine key when it is first asked.
    this((String) null);
  }

  public Tar(String licenseKey) {
    runtimeKey = licenseKey;
    try {
      lock = new Object[0];
      engine = new TarEngine(this, lock);
      // The initializing flag stays set while the defaults below are applied. The flag is cleared
      // after the try block, so it is reset even if a setter throws and the remaining defaults are
      // skipped.
      engine.initializing = true;
      // GUI availability is passed to the engine only when the engine asks for it.
      if (engine.needsGuiInfo()) {
        engine.setGuiAvailable(Beans.isGuiAvailable());
      }
      engine.setArchiveFile("");
      engine.setExcludedFiles("");
      engine.setExtractToPath("");
      engine.setOverwriteFiles(true);
      engine.setRecurseSubdirectories(true);
      engine.setUseGzipCompression(false);
    }
    catch (CoreException e) {
    }
    engine.initializing = false;
  }

  /**
   * The name of the TAR archive file.
   */
  public String getArchiveFile() {
    return engine.getArchiveFile();
  }

  public void setArchiveFile(String v) throws TelriFenException {
    try {
      engine.setArchiveFile(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * A list of file names to exclude.
   */
  public String getExcludedFiles() {
    return engine.getExcludedFiles();
  }

  public void setExcludedFiles(String v) throws TelriFenException {
    try {
      engine.setExcludedFiles(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The base path to which files are extracted from the archive.
   */
  public String getExtractToPath() {
    return engine.getExtractToPath();
  }

  public void setExtractToPath(String v) throws TelriFenException {
    try {
      engine.setExtractToPath(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Collection of TAR archive files.
   * 
   * <p>
   * This is a collection of <b>TARFile</b> objects that describe the archive's contents.
   * </p>
   */
  public TARFileList getFiles() {
    // Each call builds a new writable TARFileList over the list the engine returns.
    return new TARFileList(engine.getFiles(), false);
  }

  /**
   * Whether or not to overwrite files.
   */
  public boolean isOverwriteFiles() {
    return engine.isOverwriteFiles();
  }

  public void setOverwriteFiles(boolean v) throws TelriFenException {
    try {
      engine.setOverwriteFiles(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Whether or not to recurse into subdirectories.
   */
  public boolean isRecurseSubdirectories() {
    return engine.isRecurseSubdirectories();
  }

  public void setRecurseSubdirectories(boolean v) throws TelriFenException {
    try {
      engine.setRecurseSubdirectories(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public void setTarData(byte[] v) throws TelriFenException {
    try {
      // The array is cloned, so later changes the caller makes to it do not reach the engine.
      engine.setTarData((v != null) ? v.clone() : (byte[]) null);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  
  /* 
   * Whether or not to use GZIP compression.
   */
  public boolean isUseGzipCompression(){
      return engine.isUseGzipCompression();
  }
  
  public void setUseGzipCompression(boolean v) throws TelriFenException{
    try{
        engine.setUseGzipCompression(v);
    }catch(CoreException c){
        throw new TelriFenException(c);
    }
  }
  
  public void setTarData(byte[] data, int offset, int length) throws TelriFenException {
    try {
      // Only the length bytes of data from offset are handed over, via ByteUtil.copyRange.
      engine.setTarData(ByteUtil.copyRange(data, offset, length));
    }
    catch (CoreException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void setTarData(String text) throws TelriFenException {
    try {
      // The text is turned into bytes with whatever encoding the engine currently reports.
      engine.setTarData(ByteUtil.toBytes(text, engine.getEncoding()));
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * A non-empty key is cached and returned as is. Otherwise a machine key is requested and any
   * failure is ignored, so the result is never null; it is "" when no key is found.
   */
  public String getRuntimeLicense() {
    if (runtimeKey != null && runtimeKey.length() > 0) {
      return runtimeKey;
    }
    try {
      runtimeKey = LicenseChecker.checkMachineKey(0x22, Tar.class, new int[1]);
    }
    catch (Exception e) {
    }
    return ((runtimeKey == null) ? "" : runtimeKey);
  }

  /**
   * Null or empty values leave the key unchanged. "-" is first stored and then cleared to null,
   * which makes the next getRuntimeLicense look the key up again.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeKey = value;
    }
    if ("-".equals(value)) {
      runtimeKey = null;
    }
  }

  public void abort() throws TelriFenException {
    try {
      // The same once-per-instance license gate opens every action method below; if the check
      // throws CoreException, the engine call is never made.
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.abort();
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Adds the files matching the given pattern to the archive.
   *
   * @param filename  A pattern indicating which files are to be added.
   * @param relativePath  The relative path to add the files as.
   */
  public void append(String filename, String relativePath) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.append(filename, relativePath);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Compresses the files specified in the Files property into the archive.
   */
  public void compress() throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.compress();
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * This method provides access to component-specific (or miscellaneous) configurations.
   * 
   * <p>
   * "NodeID" returns the node id used for licensing.
   * </p>
   */
  public String config(String configurationString) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      // "NodeID" is matched ignoring case and answered from LicenseBase without reaching the
      // engine, but only after the license check has passed.
      if ("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      }
      return engine.config(configurationString);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Removes the specified file(s) from the archive.
   */
  public void delete(String filename) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.delete(filename);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Extracts the specified file from the archive to <b>ExtractToPath</b>
   */
  public void extract(String filename) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.extract(filename);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Extracts all files from the archive to the path specified by <b>ExtractToPath</b>.
   */
  public void extractAll() throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.extractAll();
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Adds all files matching a specified file pattern to the archive.
   */
  public void includeFiles(String filenames) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.includeFiles(filenames);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Resets the class to its initial state.
   */
  public void reset() throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.reset();
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Lists all files in the archive.
   */
  public void scan() throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.scan();
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public void setArchiveInputStream(InputStream inputstream) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.setArchiveInputStream(inputstream);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public void setArchiveOutputStream(OutputStream outputstream) throws TelriFenException {
    try {
      if (!keyChecked) {
        LicenseChecker.checkRuntimeKey(0x22, Tar.class, runtimeKey);
        keyChecked = true;
      }

      engine.setArchiveOutputStream(outputstream);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The null guard means dispose does nothing when no engine exists; it needs no license check, so
   * cleanup always reaches the engine.
   */
  public void dispose() throws TelriFenException {
    try {
      if (engine != null) {
        engine.dispose();
      }
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * finalize disposes the engine, so engine resources are released even if the caller never calls
   * dispose.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  /**
   * The engine's skip flag seeds the event, and the listener's choice is written back into skip[0]
   * afterwards, even if the listener threw.
   */
  public void fireBeginFile(int entryindex, boolean[] skip) {
    if (eventListener != null) {
      TarBeginFileEvent e = new TarBeginFileEvent(this);
      e.index = entryindex;
      e.skip = skip[0];
      try {
        eventListener.beginFile(e);
      }
      catch (Throwable t) {
        // A listener failure becomes a CoreException with code -1. It is reported to the same
        // listener as an error event and then stored on the engine.
        CoreException z = new CoreException(t, -1, "External application error: " + t.getMessage());
        TarErrorEvent ee = new TarErrorEvent(this);
        ee.errorCode = z.getCode();
        ee.description = z.getMessage();
        eventListener.error(ee);
        engine.setEventError(z);
      }
      skip[0] = e.skip;
    }
  }

  public void fireEndFile(int entryindex) {
    if (eventListener != null) {
      TarEndFileEvent e = new TarEndFileEvent(this);
      e.index = entryindex;
      try {
        eventListener.endFile(e);
      }
      catch (Throwable t) {
        CoreException z = new CoreException(t, -1, "External application error: " + t.getMessage());
        TarErrorEvent ee = new TarErrorEvent(this);
        ee.errorCode = z.getCode();
        ee.description = z.getMessage();
        eventListener.error(ee);
        engine.setEventError(z);
      }
    }
  }

  /**
   * The ignore flag passes in and out like skip above. A failure inside the error handler itself
   * is only recorded on the engine; the listener is not called again.
   */
  public void fireError(String message, int code, int archiveindex, String filename, boolean[] ignore) {
    if (eventListener != null) {
      TarErrorEvent e = new TarErrorEvent(this);
      e.description = message;
      e.errorCode = code;
      e.index = archiveindex;
      e.filename = filename;
      e.ignore = ignore[0];
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        CoreException z = new CoreException(t, -1, "External application error: " + t.getMessage());
        engine.setEventError(z);
      }
      ignore[0] = e.ignore;
    }
  }

  /**
   * Both the target file name and the overwrite decision can be replaced by the listener, and both
   * are copied back for the engine to use.
   */
  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (eventListener != null) {
      TarOverwriteEvent e = new TarOverwriteEvent(this);
      e.filename = filename[0];
      e.overwrite = overwrite[0];
      try {
        eventListener.overwrite(e);
      }
      catch (Throwable t) {
        CoreException z = new CoreException(t, -1, "External application error: " + t.getMessage());
        TarErrorEvent ee = new TarErrorEvent(this);
        ee.errorCode = z.getCode();
        ee.description = z.getMessage();
        eventListener.error(ee);
        engine.setEventError(z);
      }
      filename[0] = e.filename;
      overwrite[0] = e.overwrite;
    }
  }

  /**
   * The data array is handed to the listener without copying.
   */
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (eventListener != null) {
      TarProgressEvent e = new TarProgressEvent(this);
      e.data = data;
      e.filename = filename;
      e.bytesProcessed = bytesProcessed;
      e.percentProcessed = percentProcessed;
      try {
        eventListener.progress(e);
      }
      catch (Throwable t) {
        CoreException z = new CoreException(t, -1, "External application error: " + t.getMessage());
        TarErrorEvent ee = new TarErrorEvent(this);
        ee.errorCode = z.getCode();
        ee.description = z.getMessage();
        eventListener.error(ee);
        engine.setEventError(z);
      }
    }
  }

  /**
   * Only one listener is kept, so a second registration replaces the first instead of throwing
   * TooManyListenersException.
   */
  public synchronized void addTarEventListener(TarEventListener listener) throws TooManyListenersException {
    eventListener = listener;
  }

  /**
   * The listener is cleared only when the same instance is passed; any other argument is ignored.
   */
  public synchronized void removeTarEventListener(TarEventListener listener) {
    if (eventListener == listener)
      eventListener = null;
  }
}
