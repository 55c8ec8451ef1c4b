/*
 * Wraps an Engine as an SFTP server component. Property getters and setters delegate to that
 * engine, and setters turn EngineException into MelbeVanException. The constructor loads default
 * settings, such as port 22 and a timeout of 60, while the engine's initializing flag is raised.
 * Operations such as config, disconnect, doEvents and shutdown first run a one-time runtime
 * licence check tracked by runtimeKeyChecked. The fire methods copy their arguments into an event
 * object and hand it to the single registered listener. They then copy back any fields the
 * listener may change into one-element arrays, and report a listener exception both as an error
 * event and to the engine.
 */
package melbevan;

import FenlaVik.CertificateData;
import FenlaVik.Engine;
import FenlaVik.EngineException;
import FenlaVik.LicenseChecker;
import FenlaVik.LicenseBase;
import FenlaVik.ServerInterface;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

// -----------------------------------------------------------------------
// Sftpserver class
// -----------------------------------------------------------------------
public class Sftpserver implements ServerInterface, Serializable {
  private transient String unusedText = null;
  /**
   * Every property and operation delegates to this object. It is created in the constructor, which
   * passes it this instance and the shared lock object.
   */
  private Engine engine = null;
  /**
   * A fresh monitor object handed to the engine at construction. Nothing else in this class
   * synchronizes on it.
   */
  private Object lock = null;
  /**
   * Holds only one listener. The field is transient, so a deserialized instance starts with none,
   * and every fire method then returns without doing anything.
   */
  private transient SftpserverEventListener eventListener = null;
  /**
   * Set from the constructor or setRuntimeLicense, or filled lazily by getRuntimeLicense. Each
   * guarded operation passes it to the runtime key check.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after the first runtime key check returns normally, so later operations skip
   * the check. If the check throws, the flag stays false and the next operation checks again.
   */
  private boolean runtimeKeyChecked = false;

  /**
   * The text comes from AboutPropertyEditor, and the matching setter does nothing with its
   * argument.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String value) { }

  // ------------------------------
  // Sftpserver ctor
  // ------------------------------
  public Sftpserver() {
    // Delegates with a null licence. The runtime check later sees whatever getRuntimeLicense or
    // setRuntimeLicense has stored in the meantime, or null.
    this (null);
  }

  public Sftpserver(String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    // All defaults are applied in order inside one try. If any setter throws EngineException, the
    // remaining defaults are skipped without notice, and the constructor still completes.
    try {
      lock = new Object();
      engine = new Engine(this, lock);
      // Raised only while the defaults load, and cleared after the try whether or not a setter
      // failed.
      engine.initializing = true;
      // The engine is told whether a GUI is available only when it asks for this. The answer comes
      // from java.beans.Beans.
      if (engine.needsGuiCheck())
        engine.setGuiAvailable(Beans.isGuiAvailable());
      // These are comma-separated lists: two auth methods here, then two compression choices and a
      // cipher preference list further down. The getters return these values until a setter
      // changes them.
      engine.setDefaultAuthMethods("password,publickey");
      engine.setDefaultTimeout(60);
      engine.setKeyboardInteractiveMessage("");
      // The server listens on port 22 until setLocalPort picks another.
      engine.setLocalPort(22);
      engine.setRootDirectory("");
      engine.setSSHCompressionAlgorithms("none,zlib");
      engine.setSSHEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
    } catch (EngineException e) {
    }
    engine.initializing = false;
  }

  /**
   * Getters like this one pass straight through to the engine with no translation.
   */
  public int getConnectionBacklog() {
    return engine.getConnectionBacklog();
  }

  /**
   * Each setter follows this shape: it makes a single engine call and rethrows any EngineException
   * as a MelbeVanException built from it.
   */
  public void setConnectionBacklog(int connectionBacklog) throws MelbeVanException {
    try {
      engine.setConnectionBacklog(connectionBacklog);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Builds a new wrapper around the engine's connection collection on every call, rather than
   * caching one.
   */
  public SFTPConnectionMap getConnections() {
    return new SFTPConnectionMap(engine.getConnections(), true);
  }

  public String getDefaultAuthMethods() {
    return engine.getDefaultAuthMethods();
  }

  public void setDefaultAuthMethods(String defaultAuthMethods) throws MelbeVanException {
    try {
      engine.setDefaultAuthMethods(defaultAuthMethods);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Returns whatever the engine holds, which is 60 unless the constructor's defaults failed or
   * setDefaultTimeout changed it.
   */
  public int getDefaultTimeout() {
    return engine.getDefaultTimeout();
  }

  public void setDefaultTimeout(int defaultTimeout) throws MelbeVanException {
    try {
      engine.setDefaultTimeout(defaultTimeout);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getKeyboardInteractiveMessage() {
    return engine.getKeyboardInteractiveMessage();
  }

  public void setKeyboardInteractiveMessage(String keyboardInteractiveMessage) throws MelbeVanException {
    try {
      engine.setKeyboardInteractiveMessage(keyboardInteractiveMessage);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Like getConnections, returns a fresh wrapper on each call, but passes false instead of true as
   * the second argument.
   */
  public SSHPromptList getKeyboardInteractivePrompts() {
    return new SSHPromptList(engine.getKeyboardInteractivePrompts(), false);
  }

  /**
   * Reads the engine's current state, so the result reflects any change made by setListening or by
   * the engine itself.
   */
  public boolean isListening() {
    return engine.isListening();
  }

  /**
   * The engine decides whether the server actually starts or stops listening. Any failure surfaces
   * as MelbeVanException.
   */
  public void setListening(boolean listening) throws MelbeVanException {
    try {
      engine.setListening(listening);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws MelbeVanException {
    try {
      engine.setLocalHost(localHost);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Returns 22 unless the constructor's defaults failed or setLocalPort changed it.
   */
  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int localPort) throws MelbeVanException {
    try {
      engine.setLocalPort(localPort);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getRootDirectory() {
    return engine.getRootDirectory();
  }

  public void setRootDirectory(String rootDirectory) throws MelbeVanException {
    try {
      engine.setRootDirectory(rootDirectory);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * A null from the engine stays null. Otherwise the raw data is wrapped in a new Certificate on
   * each call.
   */
  public Certificate getSSHCert() {
    CertificateData data = engine.getSSHCert();
    return data != null ? new Certificate(data) : null;
  }

  /**
   * Passes the certificate's underlying data, or null to clear the certificate.
   */
  public void setSSHCert(Certificate SSHCert) throws MelbeVanException {
    try {
      engine.setSSHCert(
          SSHCert != null ? SSHCert.getImpl() : null
      );
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getSSHCompressionAlgorithms() {
    return engine.getSSHCompressionAlgorithms();
  }

  public void setSSHCompressionAlgorithms(String sSHCompressionAlgorithms) throws MelbeVanException {
    try {
      engine.setSSHCompressionAlgorithms(sSHCompressionAlgorithms);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getSSHEncryptionAlgorithms() {
    // Returns the full comma-separated preference list as a single string.
    return engine.getSSHEncryptionAlgorithms();
  }

  public void setSSHEncryptionAlgorithms(String SSHEncryptionAlgorithms) throws MelbeVanException {
    try {
      engine.setSSHEncryptionAlgorithms(SSHEncryptionAlgorithms);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * A stored non-empty licence wins. Otherwise the result of the machine key lookup is cached in
   * runtimeLicense, and any exception from the lookup is swallowed. For example, with no licence
   * and a lookup that throws, the field stays null and the method returns an empty string.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.checkMachineKey((int) 74, Sftpserver.class, new int[1]);
    } catch (Exception ex) {
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and empty values are ignored, so they cannot erase a stored licence.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0)
      runtimeLicense = value;


    // A single dash is the only way to clear the licence. The check above first stores it, and
    // this line then resets the field to null.
    if ("-".equals(value))
      runtimeLicense = null;

  }

  /**
   * Runs the one-time runtime key check before any configuration query. A request for NodeID, in
   * any letter case, is answered from LicenseBase without consulting the engine. Every other
   * string goes to engine.config.
   */
  public String config(String configurationString) throws MelbeVanException {
    try {
      // The flag flips only after checkRuntimeKey returns normally. Only EngineException is
      // translated below, so any other exception thrown here propagates unchanged.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      if ("NodeID".equalsIgnoreCase(configurationString))
        return LicenseBase.LIC_GETNODEID();
      
      return engine.config(configurationString);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Each operation from here through shutdown repeats the guarded licence check before its single
   * engine call.
   */
  public void disconnect(String connectionId) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.disconnect(connectionId);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Lets the engine process pending work after the licence check. Any listener callbacks it
   * triggers run through the fire methods below.
   */
  public void doEvents() throws MelbeVanException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.doEvents();
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Passes the connection id straight to the engine after the licence check.
   */
  public void exchangeKeys(String connectionId) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.exchangeKeys(connectionId);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Resets engine state once the licence has been checked. Whether the constructor's defaults come
   * back is up to the engine.
   */
  public void reset() throws MelbeVanException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.reset();
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Hands the path and the array to the engine as they are, without copying.
   */
  public void setFileList(String path, String[] list) throws MelbeVanException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.setFileList(path, list);
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Guarded the same way as the other operations, so a first call here can fail on the licence
   * check before the engine is touched.
   */
  public void shutdown() throws MelbeVanException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey((int) 74, Sftpserver.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.shutdown();
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Unlike the other operations, this has no licence check and skips the call when engine is null.
   */
  public void dispose() throws MelbeVanException {
    try {
      if (engine != null)
        engine.dispose();
    } catch (EngineException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Releases the engine when the object is garbage collected. super.finalize runs in the finally
   * block even if dispose throws.
   */
  @Override
  protected void finalize()
  throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }




  /**
   * Every fire method follows one pattern. With no listener, nothing happens and output arrays
   * keep their incoming values. Otherwise the arguments are copied into a new event and the
   * listener runs. Any Throwable it raises becomes an EngineException with code -1, whose message
   * goes to the listener's error handler and then to engine.reportError.
   */
  public void fireConnected(String connectionId,  int statusCode,  String description) {
    if (eventListener != null) {
      SftpserverConnectedEvent e = new SftpserverConnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.connected(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        // This error callback is not wrapped. If it throws, the exception leaves the fire method,
        // and both engine.reportError and any copy-back are skipped.
        eventListener.error(err);
                                        engine.reportError(ede);
      }
    }
  }



  /**
   * accept is a one-element array used as an in/out value. For example, the caller passes {true},
   * the listener sets e.accept to false, and accept[0] reads false on return.
   */
  public void fireConnectionRequest(String address,  int port,  boolean[] accept) {
    if (eventListener != null) {
      SftpserverConnectionRequestEvent e = new SftpserverConnectionRequestEvent(this);
      e.address = address;
      e.port = port;
      e.accept = accept[0];
      try {
        eventListener.connectionRequest(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      // Copied back even after a listener exception, so any change made before the throw is kept.
      accept[0] = e.accept;
    }
  }



  /**
   * Only statusCode is returned to the caller. The attribute values reach the listener, but
   * changes to them are not copied back.
   */
  public void fireDirCreate(String connectionId,  String user,  String path,  int fileType,  long fileSize,  String fileOwner,  String fileGroup,  int filePermissions,  long fileATime,  long fileCreateTime,  long fileMTime,  int fileAttribBits,  int fileAttribBitsValid,  String otherAttributes,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverDirCreateEvent e = new SftpserverDirCreateEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.fileType = fileType;
      e.fileSize = fileSize;
      e.fileOwner = fileOwner;
      e.fileGroup = fileGroup;
      e.filePermissions = filePermissions;
      e.fileATime = fileATime;
      e.fileCreateTime = fileCreateTime;
      e.fileMTime = fileMTime;
      e.fileAttribBits = fileAttribBits;
      e.fileAttribBitsValid = fileAttribBitsValid;
      e.otherAttributes = otherAttributes;
      // statusCode must have at least one element. An empty array throws
      // ArrayIndexOutOfBoundsException here, before the listener runs.
      e.statusCode = statusCode[0];
      try {
        eventListener.dirCreate(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Carries only the path data. The listener may rewrite statusCode, which is written back to
   * element zero.
   */
  public void fireDirList(String connectionId,  String user,  String path,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverDirListEvent e = new SftpserverDirListEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.statusCode = statusCode[0];
      try {
        eventListener.dirList(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Same shape as fireDirList: the path goes in and statusCode comes back.
   */
  public void fireDirRemove(String connectionId,  String user,  String path,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverDirRemoveEvent e = new SftpserverDirRemoveEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.statusCode = statusCode[0];
      try {
        eventListener.dirRemove(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Status code and description are informational only, and nothing is copied back.
   */
  public void fireDisconnected(String connectionId,  int statusCode,  String description) {
    if (eventListener != null) {
      SftpserverDisconnectedEvent e = new SftpserverDisconnectedEvent(this);
      e.connectionId = connectionId;
      e.statusCode = statusCode;
      e.description = description;
      try {
        eventListener.disconnected(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
    }
  }



  /**
   * When the error handler itself throws, that exception is not sent back to it as a second error
   * event. It is only reported to the engine.
   */
  public void fireError(String connectionId,  int errorCode,  String description) {
    if (eventListener != null) {
      SftpserverErrorEvent e = new SftpserverErrorEvent(this);
      e.connectionId = connectionId;
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
                                        engine.reportError(ede);
      }
    }
  }



  public void fireFileClose(String connectionId,  String user,  String path,  String handle,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverFileCloseEvent e = new SftpserverFileCloseEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.handle = handle;
      e.statusCode = statusCode[0];
      try {
        eventListener.fileClose(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Two values come back: handle and statusCode. Both are seeded from the caller's arrays, so a
   * listener that leaves them alone returns the incoming values.
   */
  public void fireFileOpen(String connectionId,  String user,  String path,  int desiredAccess,  int flags,  int fileType,  long fileSize,  String fileOwner,  String fileGroup,  int filePermissions,  long fileATime,  long fileCreateTime,  long fileMTime,  int fileAttribBits,  int fileAttribBitsValid,  String otherAttributes,  String[] handle,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverFileOpenEvent e = new SftpserverFileOpenEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.desiredAccess = desiredAccess;
      e.flags = flags;
      e.fileType = fileType;
      e.fileSize = fileSize;
      e.fileOwner = fileOwner;
      e.fileGroup = fileGroup;
      e.filePermissions = filePermissions;
      e.fileATime = fileATime;
      e.fileCreateTime = fileCreateTime;
      e.fileMTime = fileMTime;
      e.fileAttribBits = fileAttribBits;
      e.fileAttribBitsValid = fileAttribBitsValid;
      e.otherAttributes = otherAttributes;
      e.handle = handle[0];
      e.statusCode = statusCode[0];
      try {
        eventListener.fileOpen(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      handle[0] = e.handle;
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Passes the offset and length to the listener. Only statusCode returns.
   */
  public void fireFileRead(String connectionId,  String user,  String handle,  long fileOffset,  int length,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverFileReadEvent e = new SftpserverFileReadEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.handle = handle;
      e.fileOffset = fileOffset;
      e.length = length;
      e.statusCode = statusCode[0];
      try {
        eventListener.fileRead(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  public void fireFileRemove(String connectionId,  String user,  String path,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverFileRemoveEvent e = new SftpserverFileRemoveEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.statusCode = statusCode[0];
      try {
        eventListener.fileRemove(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * The listener receives both the source and target paths plus the flags, and can change only
   * statusCode.
   */
  public void fireFileRename(String connectionId,  String user,  String path,  String newPath,  int flags,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverFileRenameEvent e = new SftpserverFileRenameEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.newPath = newPath;
      e.flags = flags;
      e.statusCode = statusCode[0];
      try {
        eventListener.fileRename(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Unlike fireFileRead, no length is passed here, only the offset.
   */
  public void fireFileWrite(String connectionId,  String user,  String handle,  long fileOffset,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverFileWriteEvent e = new SftpserverFileWriteEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.handle = handle;
      e.fileOffset = fileOffset;
      e.statusCode = statusCode[0];
      try {
        eventListener.fileWrite(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Every attribute is both input and output. The current values from the arrays seed the event,
   * and all twelve fields are written back, so each array needs at least one element.
   */
  public void fireGetAttributes(String connectionId,  String user,  String path,  int flags,  int[] fileType,  long[] fileSize,  String[] fileOwner,  String[] fileGroup,  int[] filePermissions,  long[] fileATime,  long[] fileCreateTime,  long[] fileMTime,  int[] fileAttribBits,  int[] fileAttribBitsValid,  String[] otherAttributes,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverGetAttributesEvent e = new SftpserverGetAttributesEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.flags = flags;
      e.fileType = fileType[0];
      e.fileSize = fileSize[0];
      e.fileOwner = fileOwner[0];
      e.fileGroup = fileGroup[0];
      e.filePermissions = filePermissions[0];
      e.fileATime = fileATime[0];
      e.fileCreateTime = fileCreateTime[0];
      e.fileMTime = fileMTime[0];
      e.fileAttribBits = fileAttribBits[0];
      e.fileAttribBitsValid = fileAttribBitsValid[0];
      e.otherAttributes = otherAttributes[0];
      e.statusCode = statusCode[0];
      try {
        eventListener.getAttributes(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      fileType[0] = e.fileType;
      fileSize[0] = e.fileSize;
      fileOwner[0] = e.fileOwner;
      fileGroup[0] = e.fileGroup;
      filePermissions[0] = e.filePermissions;
      fileATime[0] = e.fileATime;
      fileCreateTime[0] = e.fileCreateTime;
      fileMTime[0] = e.fileMTime;
      fileAttribBits[0] = e.fileAttribBits;
      fileAttribBitsValid[0] = e.fileAttribBitsValid;
      otherAttributes[0] = e.otherAttributes;
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * realPath is seeded from the caller and returned. A listener that leaves it alone passes the
   * incoming value through.
   */
  public void fireResolvePath(String connectionId,  String user,  String originalPath,  int controlFlags,  String[] realPath,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverResolvePathEvent e = new SftpserverResolvePathEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.originalPath = originalPath;
      e.controlFlags = controlFlags;
      e.realPath = realPath[0];
      e.statusCode = statusCode[0];
      try {
        eventListener.resolvePath(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      realPath[0] = e.realPath;
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * Mirrors fireDirCreate: the attributes go in, and only statusCode comes back.
   */
  public void fireSetAttributes(String connectionId,  String user,  String path,  int fileType,  long fileSize,  String fileOwner,  String fileGroup,  int filePermissions,  long fileATime,  long fileCreateTime,  long fileMTime,  int fileAttribBits,  int fileAttribBitsValid,  String otherAttributes,  int[] statusCode) {
    if (eventListener != null) {
      SftpserverSetAttributesEvent e = new SftpserverSetAttributesEvent(this);
      e.connectionId = connectionId;
      e.user = user;
      e.path = path;
      e.fileType = fileType;
      e.fileSize = fileSize;
      e.fileOwner = fileOwner;
      e.fileGroup = fileGroup;
      e.filePermissions = filePermissions;
      e.fileATime = fileATime;
      e.fileCreateTime = fileCreateTime;
      e.fileMTime = fileMTime;
      e.fileAttribBits = fileAttribBits;
      e.fileAttribBitsValid = fileAttribBitsValid;
      e.otherAttributes = otherAttributes;
      e.statusCode = statusCode[0];
      try {
        eventListener.setAttributes(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      statusCode[0] = e.statusCode;
    }
  }



  /**
   * A status message only; nothing is copied back to the caller.
   */
  public void fireSSHStatus(String connectionID,  String message) {
    if (eventListener != null) {
      SftpserverSSHStatusEvent e = new SftpserverSSHStatusEvent(this);
      e.connectionId = connectionID;
      e.message = message;
      try {
        eventListener.SSHStatus(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
    }
  }



  /**
   * Four values return through arrays: accept, partialSuccess, availableMethods and homeDir.
   * userKeyAlgorithm is input only and is stored in the event's keyAlgorithm field.
   */
  public void fireSSHUserAuthRequest(String connectionID,  String user,  String service,  String authMethod,  String authParam,  boolean[] accept,  boolean[] partialSuccess,  String[] availableMethods,  String[] homeDir,  String userKeyAlgorithm) {
    if (eventListener != null) {
      SftpserverSSHUserAuthRequestEvent e = new SftpserverSSHUserAuthRequestEvent(this);
      e.connectionId = connectionID;
      e.user = user;
      e.service = service;
      e.authMethod = authMethod;
      e.authParam = authParam;
      e.accept = accept[0];
      e.partialSuccess = partialSuccess[0];
      e.availableMethods = availableMethods[0];
      e.homeDir = homeDir[0];
      e.keyAlgorithm = userKeyAlgorithm;
      try {
        eventListener.SSHUserAuthRequest(e);
      } catch (Throwable t) { // Catch all (including RuntimeExceptions).
        EngineException ede = new EngineException(t, -1, "External application error: " + t.getMessage());
        SftpserverErrorEvent err = new SftpserverErrorEvent(this);
        err.errorCode = ede.getCode();
        err.description = ede.getMessage();
        eventListener.error(err);
                                        engine.reportError(ede);
      }
      accept[0] = e.accept;
      partialSuccess[0] = e.partialSuccess;
      availableMethods[0] = e.availableMethods;
      homeDir[0] = e.homeDir;
    }
  }

  /**
   * Replaces any listener already registered rather than adding a second one. The declared
   * TooManyListenersException is never thrown by this body.
   */
  public synchronized void addSftpserverEventListener(SftpserverEventListener l)
      throws TooManyListenersException {
    eventListener = l;
  }

  /**
   * Clears the slot only when the given listener is the current one, so removing a stale listener
   * leaves a newer one in place.
   */
  public synchronized void removeSftpserverEventListener(SftpserverEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }


}

// -----------------------------------------------------------------------
// Sftpserver class ends here
// -----------------------------------------------------------------------
