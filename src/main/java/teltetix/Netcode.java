/*
 * Wraps a NetcodeEngine as a serializable bean that runs encode and decode on data in the format
 * chosen by setFormat. Input and output can be byte arrays, strings, files or streams. Property
 * accessors pass through to the engine and wrap any EngineException in TelteTixException. The
 * action methods, config and the two stream setters first run a runtime key check once per
 * instance and record success in licenseChecked. The engine calls back fireError and fireProgress,
 * which forward events to the one listener held in eventListener.
 */
package teltetix;

import PridaRix.ByteUtil;
import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.NetcodeEngine;
import PridaRix.NetcodeEventSink;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Netcode implements NetcodeEventSink, Serializable {
  private transient String unusedText = null;
  
  /**
   * Values for setFormat; the constructor selects fmtUUEncode as the default.
   */
  public static final int fmtUUEncode = 0;
  public static final int fmtBase64 = 1;
  public static final int fmtQP = 2;
  public static final int fmtURL = 3;
  public static final int fmtJIS = 4;
  public static final int fmtYEncode = 5;
  public static final int fmtMD5Hash = 6;
  public static final int fmtSHA1Hash = 7;
  public static final int fmtHex = 8;
  public static final int fmtHTML = 9;
  public static final int fmtHMAC = 10;
  public static final int fmtUTF8 = 11;
  public static final int fmtUTF7 = 12;
  public static final int fmtBase32 = 13;
  public static final int fmtBase64URL = 14;
  public static final int fmtSHA256Hash = 15;
  
  private NetcodeEngine engine = null;
  /**
   * Created as an empty Object array and handed to the engine constructor; this class never reads
   * it afterwards.
   */
  private Object lock = null;
  /**
   * Transient, so a deserialized instance has no listener until addNetcodeEventListener is called
   * again.
   */
  private transient NetcodeEventListener eventListener = null;
  private String runtimeLicense = null;
  /**
   * Set only after checkRuntimeKey returns without throwing; it is not transient, so it survives
   * serialization.
   */
  private boolean licenseChecked = false;
  
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void  setAbout(String dummy) {}
  
  public Netcode() { this(null);}
  /**
   * A null key means checkRuntimeKey receives null unless setRuntimeLicense or getRuntimeLicense
   * fills the field first.
   */
  public Netcode(String runtimeKey) {
    runtimeLicense = runtimeKey;
    try {
      lock = new Object[0];
      engine = new NetcodeEngine(this, lock);
      // defaults below are applied while the engine is flagged as initializing
      engine.initializing=true;
      // GUI availability is pushed to the engine only when the engine has detection enabled.
      if(engine.isGuiDetectionEnabled())
      {
        engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      }
                              
      // Defaults are an empty decoded file, encoded file and file name, UUEncode format, mode
      // "0755", no overwrite and a progress step of 1.
      engine.setDecodedFile("");      
      engine.setEncodedFile("");
      engine.setFileName("");
      engine.setFormat(fmtUUEncode);
      engine.setMode("0755");
      engine.setOverwrite(false);
      engine.setProgressStep(1);
    }
    catch(EngineException e)
    {
    }
    // Cleared after the catch so the flag is reset even when a default setter threw and the
    // remaining defaults were skipped.
    engine.initializing=false;
  }
  
  public byte[] getDecodedData() {
    return engine.getDecodedData();
  }
  /**
   * The array is cloned before it reaches the engine, so later changes to the caller's array do
   * not alter the stored data. A null argument is passed on as null.
   */
  public void setDecodedData(byte[] value) throws TelteTixException {
    try {
      engine.setDecodedData(value!=null ? value.clone() : null);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getDecodedFile() {
    return engine.getDecodedFile();
  }
  public void setDecodedFile(String value) throws TelteTixException {
    try {
      engine.setDecodedFile(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public byte[] getEncodedData() {
    return engine.getEncodedData();
  }
  /**
   * Like setDecodedData, the caller's array is cloned first and null is passed on unchanged.
   */
  public void setEncodedData(byte[] value) throws TelteTixException {
    try {
      engine.setEncodedData(value!=null ? value.clone() : null);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getEncodedFile() {
    return engine.getEncodedFile();
  }
  public void setEncodedFile(String value) throws TelteTixException {
    try {
      engine.setEncodedFile(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public int getFileCnt() {
    return engine.getFileCnt();
  }

  
  public String getFileName() {
    return engine.getFileName();
  }
  public void setFileName(String value) throws TelteTixException {
    try {
      engine.setFileName(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public int getFormat() {
    return engine.getFormat();
  }
  public void setFormat(int value) throws TelteTixException {
    try {
      engine.setFormat(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getMode() {
    return engine.getMode();
  }
  public void setMode(String value) throws TelteTixException {
    try {
      engine.setMode(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public boolean isOverwrite() {
    return engine.isOverwrite();
  }
  public void setOverwrite(boolean value) throws TelteTixException {
    try {
      engine.setOverwrite(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  public int getProgressStep() {
    return engine.getProgressStep();
  }
  public void setProgressStep(int value) throws TelteTixException {
    try {
      engine.setProgressStep(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  

  
  /**
   * The byte range is cut out by ByteUtil.slice before it reaches the engine.
   */
  public void setDecodedData(byte[] value, int offset, int length) throws TelteTixException {
    try {
      engine.setDecodedData(ByteUtil.slice(value, offset, length));
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * The string is turned into bytes with the charset the engine reports at the time of the call,
   * so changing the charset afterwards does not re-encode data already set.
   */
  public void setDecodedData(String value) throws TelteTixException {
    try {
      engine.setDecodedData(ByteUtil.toBytes(value, engine.getCharset()));
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  
  
  /**
   * The byte range is cut out by ByteUtil.slice before it reaches the engine.
   */
  public void setEncodedData(byte[] value, int offset, int length) throws TelteTixException {
    try {
      engine.setEncodedData(ByteUtil.slice(value, offset, length));
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * Uses the engine's current charset, read at call time, exactly as setDecodedData(String) does.
   */
  public void setEncodedData(String value) throws TelteTixException {
    try {
      engine.setEncodedData(ByteUtil.toBytes(value, engine.getCharset()));
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  

  
  
  /**
   * When no key is held, asks checkMachineKey for one and caches it. If that call throws, the
   * field is left unchanged. The method never returns null: a missing key yields "".
   */
  public String  getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
      int[]temp = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(14,Netcode.class, temp);
      } catch (Exception ex) {}
    }
     return runtimeLicense == null ? "" : runtimeLicense;
  }
  /**
   * A null or empty argument keeps the current key, and "-" clears it to null so the machine key
   * is looked up again on the next read.
   */
  public void  setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    if ("-".equals(runtimeLicense)) {this.runtimeLicense = null;}
  }
                 
  
  
  /**
   * The parameter "NodeID", matched ignoring case, is answered by LicenseBase.LIC_GETNODEID
   * without asking the engine. Every other parameter goes to engine.config after the license
   * check.
   */
  public String config(String parameter) throws TelteTixException {
    try {
      // If checkRuntimeKey throws, licenseChecked stays false and the next call checks again. An
      // EngineException from the check is wrapped like any engine error.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      String ret = "NodeID".equalsIgnoreCase(parameter) ?  LicenseBase.LIC_GETNODEID() : engine.config(parameter);
      return ret;
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * decode, encode, reset and resetData share the same guard: a one-time runtime key check, then
   * the engine method of the same name.
   */
  public void decode() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.decode();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void encode() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.encode();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void reset() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void resetData() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.resetData();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * Unlike the other setters, the two stream setters run the license check before the stream is
   * handed to the engine.
   */
  public void setInputStream(java.io.InputStream value) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.setInputStream(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  public void setOutputStream(java.io.OutputStream value) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(14,Netcode.class, runtimeLicense);
        licenseChecked = true;
      }
      engine.setOutputStream(value);
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * Does nothing when engine is null; an EngineException from engine.dispose is wrapped in
   * TelteTixException.
   */
  public void dispose() throws TelteTixException
  {
    try { 
      if(engine != null)
        engine.dispose();
    }
    catch(EngineException e) {
      throw new TelteTixException(e);
    }
  }
  /**
   * Runs dispose when the object is collected; super.finalize still runs in the finally block even
   * if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }
  
  
  // Fire methods
  
  public void fireError(int errorCode, String errorMessage) {
    // With no listener the error is dropped. Any Throwable from the listener is wrapped in an
    // EngineException with code -1 and passed to engine.reportError rather than rethrown here.
    if(eventListener != null) {
      
      // create event object
      NetcodeErrorEvent e = new NetcodeErrorEvent(this);
      e.errorCode = errorCode;
      e.description = errorMessage;
      
      // dispatch event object
      
      try {
        eventListener.error(e);
      }
      catch(Throwable t) {
        EngineException ee = new EngineException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ee);
      }
    }
  }
  
  /**
   * Without a listener, progress is dropped. If the progress handler throws, the failure is
   * reported twice: first to the same listener's error method, as a NetcodeErrorEvent built from
   * ee.getCode() and ee.getMessage(), then to engine.reportError. If error itself throws,
   * reportError is skipped and that Throwable leaves this method.
   */
  public void fireProgress(int percentDone) {
    if(eventListener != null) {
      
      // create event object
      NetcodeProgressEvent e = new NetcodeProgressEvent(this);
      e.percentDone = percentDone;
      
      // dispatch event object
      
      try {
        eventListener.progress(e);
      }
      catch(Throwable t) {
        EngineException ee = new EngineException(t, -1, "External application error: " + t.getMessage());
        NetcodeErrorEvent ne = new NetcodeErrorEvent(this);
        ne.errorCode = ee.getCode();
        ne.description = ee.getMessage();
        eventListener.error(ne);
        engine.reportError(ee);
      }
    }
  }
  
  

  
  
  
  // Manage listeners
  
  public synchronized void addNetcodeEventListener(NetcodeEventListener d) throws TooManyListenersException
  {
    // Replaces any listener already held, because only one is kept. TooManyListenersException is
    // declared but never thrown by this body.
    eventListener = d;
  }
  
  public synchronized void removeNetcodeEventListener(NetcodeEventListener d)
  {
    // Clears the listener only when d is the same instance that is currently held.
    if (eventListener == d)
      eventListener = null;
  }
  
}
