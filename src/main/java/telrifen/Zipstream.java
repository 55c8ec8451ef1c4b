/*
 * Exposes a ZipstreamEngine as a JavaBean, creating the engine in the constructor with default
 * settings and forwarding property gets and sets to it. The operations (block and whole-data
 * compress and decompress, config, reset and stream wrapping) call LicenseChecker.checkRuntimeKey
 * with the stored runtimeLicense before reaching the engine. The licenseChecked flag is set only
 * after that call returns, so a failed check is tried again on the next operation. The fire
 * methods pass data and errors to a single registered listener and hand listener failures to
 * engine.reportError.
 */
package telrifen;

import RalveVex.ByteUtil;
import RalveVex.EngineException;
import RalveVex.LicenseBase;
import RalveVex.LicenseChecker;
import RalveVex.LicensedComponent;
import RalveVex.ZipstreamEngine;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper over ZipstreamEngine. Every engine EngineException is rethrown as TelriFenException,
 * and each operation runs the runtime license check once before its first use.
 */
public class Zipstream implements LicensedComponent, Serializable {
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument, so the About text always comes from AboutPropertyEditor; the setter
   * exists so the bean descriptor can name one.
   */
  public void setAbout(String s) {
  }

  private transient String unusedText;

  /**
   * The three sf constants are the values setStreamFormat takes;
   * ZipstreamStreamFormatPropertyEditor maps the same 0, 1 and 2 to these names.
   */
  public static final int sfDeflate = 0;

  public static final int sfZlib = 1;

  public static final int sfGzip = 2;

  private ZipstreamEngine engine;

  /**
   * Created in the constructor and handed to the engine, so both share one object; what it guards
   * is up to the engine.
   */
  private Object lock;

  /**
   * Transient, so a deserialized bean starts with no listener until one is added again.
   */
  private transient ZipstreamEventListener listener;

  /**
   * Key given to checkRuntimeKey before the first operation; it may be null, in which case
   * getRuntimeLicense tries a machine key lookup.
   */
  private String runtimeLicense;

  public Zipstream() {
    this(null);
  }

  public Zipstream(String runtimeLicense) {
    unusedText = null;
    engine = null;
    lock = null;
    listener = null;
    this.runtimeLicense = null;
    licenseChecked = false;
    this.runtimeLicense = runtimeLicense;
    try {
      // Must exist before the engine is built, because the engine constructor receives it.
      lock = new Object[0];
      engine = new ZipstreamEngine(this, lock);
      // Stays true while the defaults below are applied and is cleared after the try block, even
      // when a setter throws partway.
      engine.initializing = true;
      boolean isDesignMode = engine.isDesignMode();
      // Design mode is only narrowed, never turned on: when the engine reports design mode, it
      // becomes whether a GUI is available.
      if (isDesignMode)
        engine.setDesignMode(Beans.isGuiAvailable());
      // Defaults: close the base stream, level 4, empty input and the sfDeflate format; an
      // EngineException skips the defaults after it.
      engine.setCloseBaseStream(true);
      engine.setCompressionLevel(4);
      engine.setInputData(new byte[0]);
      engine.setStreamFormat(sfDeflate);
    } catch (EngineException ex) {
    }
    engine.initializing = false;
  }

  public boolean isCloseBaseStream() {
    return engine.isCloseBaseStream();
  }

  public void setCloseBaseStream(boolean value) throws TelriFenException {
    try {
      engine.setCloseBaseStream(value);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public int getCompressionLevel() {
    return engine.getCompressionLevel();
  }

  public void setCompressionLevel(int value) throws TelriFenException {
    try {
      engine.setCompressionLevel(value);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public byte[] getInputData() {
    return engine.getInputData();
  }

  public void setInputData(byte[] value) throws TelriFenException {
    try {
      // The array is cloned, so later changes to the caller's array do not reach the engine; null
      // is passed on as null.
      engine.setInputData(value != null ? value.clone() : null);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public byte[] getOutputData() {
    return engine.getOutputData();
  }

  public int getStreamFormat() {
    return engine.getStreamFormat();
  }

  public void setStreamFormat(int value) throws TelriFenException {
    try {
      engine.setStreamFormat(value);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void setInputData(byte[] value, int srcOffset, int count) throws TelriFenException {
    try {
      // Only the count bytes starting at srcOffset, as chosen by ByteUtil.copyRange, become the
      // input.
      engine.setInputData(ByteUtil.copyRange(value, srcOffset, count));
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void setInputData(String value) throws TelriFenException {
    try {
      // Text is turned into bytes with the engine's encoding as it stands at this call.
      engine.setInputData(ByteUtil.toBytes(value, engine.getEncoding()));
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public String getRuntimeLicense() {
    // A stored non-empty license wins; otherwise the machine key lookup result is cached in
    // runtimeLicense, its status code is discarded, and "" is returned when nothing was found or
    // the lookup threw.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      int outStatusCode[] = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(38, Zipstream.class, outStatusCode);
    } catch (Exception exception) {
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String value) {
    // Null or empty values keep the current license; "-" passes this test and is stored, so the
    // check below must come after it to clear it.
    if (value != null && value.length() > 0)
      runtimeLicense = value;
    // "-" clears the stored license
    if ("-".equals(value))
      runtimeLicense = null;
  }

  /**
   * Not transient, so a serialized bean keeps both this flag and runtimeLicense.
   */
  private boolean licenseChecked;

  public void compressBlock(boolean last) throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.compressBlock(last);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void compressData() throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.compressData();
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public String config(String configurationString) throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      // Matched case-insensitively and answered by LicenseBase without asking the engine, but only
      // after the license check has passed.
      if ("NodeID".equalsIgnoreCase(configurationString))
        return LicenseBase.LIC_GETNODEID();
      return engine.config(configurationString);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void decompressBlock() throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.decompressBlock();
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void decompressData() throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.decompressData();
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public OutputStream getCompressionStream(OutputStream baseStream) throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      // The base stream is handed to the engine; whether closing the wrapper closes it follows the
      // closeBaseStream property.
      return engine.wrapCompression(baseStream);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public InputStream getDecompressionStream(InputStream baseStream) throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      return engine.wrapDecompression(baseStream);
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void reset() throws TelriFenException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(38, Zipstream.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void dispose() throws TelriFenException {
    try {
      // Guarded because dispose is also reached from finalize, where the engine may not be set.
      if (engine != null)
        engine.dispose();
    } catch (EngineException ex) {
      throw new TelriFenException(ex);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  public void fireCompressedData(byte b[]) {
    // Reads the listener field once, so a removal from another thread between the null check and
    // the call cannot make l null.
    ZipstreamEventListener l = listener;
    if (l != null) {
      ZipstreamCompressedDataEvent e = new ZipstreamCompressedDataEvent(this);
      e.data = b;
      try {
        l.compressedData(e);
      } catch (Throwable t) {
        // A listener failure gets code -1 and goes first to the listener's own error handler, then
        // to the engine; if error itself throws, reportError is skipped.
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipstreamErrorEvent ev = new ZipstreamErrorEvent(this);
        ev.errorCode = ex.getCode();
        ev.description = ex.getMessage();
        l.error(ev);
        engine.reportError(ex);
      }
    }
  }

  public void fireDecompressedData(byte b[]) {
    ZipstreamEventListener l = listener;
    if (l != null) {
      ZipstreamDecompressedDataEvent e = new ZipstreamDecompressedDataEvent(this);
      e.data = b;
      try {
        l.decompressedData(e);
      } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        ZipstreamErrorEvent ev = new ZipstreamErrorEvent(this);
        ev.errorCode = ex.getCode();
        ev.description = ex.getMessage();
        l.error(ev);
        engine.reportError(ex);
      }
    }
  }

  /**
   * ignore is an in/out one-element array: the listener may change e.ignore and the result is
   * written back to ignore[0], which stays as given when no listener is set.
   */
  public void fireError(String description, int errorCode, int index, String filename, boolean ignore[]) {
    if (listener != null) {
      ZipstreamErrorEvent e = new ZipstreamErrorEvent(this);
      e.description = description;
      e.errorCode = errorCode;
      e.index = index;
      e.filename = filename;
      e.ignore = ignore[0];
      try {
        listener.error(e);
      } catch (Throwable t) {
        EngineException ex = new EngineException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ex);
      }
      ignore[0] = e.ignore;
    }
  }

  /**
   * Only one listener is held: adding replaces any previous one instead of throwing
   * TooManyListenersException.
   */
  public synchronized void addZipstreamEventListener(ZipstreamEventListener l) throws TooManyListenersException {
    listener = l;
  }

  /**
   * Clears the listener only when l is the same instance, so removing a replaced listener has no
   * effect.
   */
  public synchronized void removeZipstreamEventListener(ZipstreamEventListener l) {
    if (listener == l)
      listener = null;
  }
}
