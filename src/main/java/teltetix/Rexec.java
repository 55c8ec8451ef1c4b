/*
 * Wraps a RexecEngine that does the actual work: most property getters read straight from the
 * engine, and setters forward to it, rethrowing any EngineException as a TelteTixException. The
 * constructor builds the engine with this object as its EngineCallback plus a lock object, then
 * applies default settings. The engine reports activity by calling the fire methods, which build
 * event objects and pass them to the single registered listener. The action methods (config,
 * disconnect, doEvents, execute, interrupt, reset, send) first validate the runtime license once
 * per instance before delegating to the engine. The license string can come from the constructor,
 * from setRuntimeLicense, or from a machine-key lookup on demand.
 */
package teltetix;

import PridaRix.ByteUtil;
import PridaRix.EngineCallback;
import PridaRix.EngineException;
import PridaRix.FirewallImpl;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.RexecEngine;

/**
* The Rexec component is used to execute system commands on a remote server.
**/
public class Rexec implements EngineCallback, java.io.Serializable
{
   /** An about string. */
   public String getAbout() { return AboutPropertyEditor.getAboutText(); }
   /**
    * Ignores its argument; getAbout always returns the text from AboutPropertyEditor, so the about
    * value cannot be changed through this component.
    */
   public void setAbout(String s) { }

   private transient String unusedText = null;
   /**
    * Holds the connection settings, buffers and state; the property accessors below read from and
    * write to it, and it calls back into the fire methods through the EngineCallback interface.
    */
   private RexecEngine engine = null;
   /**
    * Created as an empty Object array in the constructor and handed to the engine; this class
    * never synchronizes on it itself.
    */
   private Object lock = null;

   /**
    * Only one listener is kept; being transient, it is not serialized, so a deserialized instance
    * fires no events until a listener is added again.
    */
   private transient RexecEventListener eventListener = null;

   /**
    * Explicitly supplied or cached license string; while it is null or empty, getRuntimeLicense
    * asks LicenseChecker for a machine key.
    */
   private String runtimeLicense = null;
   /**
    * Becomes true after the first checkRuntimeKey call that returns without throwing, so later
    * action methods skip the check; changing the license afterwards does not reset it.
    */
   private boolean licenseChecked = false;



   /**
   * Constructs a new instance of the component.
   **/
   public Rexec() { this(null); }

   /**
   * Constructs a new instance of the component with the provided
   * license.
   * @param runtimeLicense The runtime license with which to initialize the
   * component.
   **/
   public Rexec(String runtimeLicense)
   {
      try
      {
         this.runtimeLicense = runtimeLicense;

         // Must exist before the engine, because the engine receives it in its constructor.
         lock = new Object[0];
         engine = new RexecEngine(this, lock);

         // Marks the engine as initializing while the defaults below are applied; the flag is
         // cleared after the try block, so it is cleared even when an EngineException cuts the
         // setup short and the remaining defaults are skipped.
         engine.initializing = true;

         // GUI availability is pushed to the engine only when its GUI check is enabled, using
         // java.beans.Beans to tell whether a GUI can be shown.
         if (engine.isGuiCheckEnabled())
            engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());


         // Defaults: empty host, password and user, and a timeout of 60.
         engine.setRemoteHost("");
         engine.setRemotePassword("");
         engine.setRemoteUser("");
         engine.setTimeout(60);
      }
      catch (EngineException engineException) {}

      engine.initializing = false;
   }

   /**
   * The number of bytes sent by the client so far.
   **/
   public int getBytesSent() { return engine.getBytesSent(); }

   /**
   * The command to execute on <i>RemoteHost.</i>
   **/
   public String getCommand() { return engine.getCommand(); }
   public void setCommand(String command) throws TelteTixException
   {
      try { engine.setCommand(command);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * Whether a connection is established.
   **/
   public boolean  isConnected() { return engine.isConnected(); }
   public void setConnected(boolean connected) throws TelteTixException
   {
      try { engine.setConnected(connected);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * Whether the last character from standard out has been read.
   **/
   public boolean  isEOF() { return engine.isEOF(); }

   /**
   * The character or string used to delimit incoming information read from the host.
   **/
   public byte[] getEOL() { return engine.getEOL(); }
   public void setEOL(byte[] EOL) throws TelteTixException
   {
      // Clones the array so that later edits to the caller's array do not change the engine's
      // delimiter; null is passed through unchanged. setErrEOL and setStdin treat their arrays the
      // same way.
      try { engine.setEOL(EOL != null ? EOL.clone() : null);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The characters delimiting incoming data from standard error.
   **/
   public byte[] getErrEOL() { return engine.getErrEOL(); }
   public void setErrEOL(byte[] errEOL) throws TelteTixException
   {
      try { engine.setErrEOL(errEOL != null ? errEOL.clone() : null);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * A description of the last error (if any).
   **/
   public String getErrorMessage() { return engine.getErrorMessage(); }

   /**
   * A set of properties related to firewall access.
   * Properties related to the firewall that will be used.
   **/
   public Firewall getFirewall() {
      // A new Firewall wrapper is built around the engine's implementation on every call, so two
      // calls return different wrapper objects; null when the engine has no firewall.
      FirewallImpl sObject = engine.getFirewall();

      return sObject != null ? new Firewall(sObject) : null;
   }
   public void setFirewall(Firewall firewall) throws TelteTixException
   {
      // Only the wrapped implementation reaches the engine; a null argument passes null.
      try { engine.setFirewall(firewall != null ? firewall.getImpl() : null);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The network interface to originate the connection from.
   **/
   public String getLocalHost() { return engine.getLocalHost(); }
   public void setLocalHost(String localhost) throws TelteTixException
   {
      try { engine.setLocalHost(localhost);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The local port for the connection.
   **/
   public int getLocalPort() { return engine.getLocalPort(); }
   public void setLocalPort(int localport) throws TelteTixException
   {
      try { engine.setLocalPort(localport);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The IP address or name of the remote host.
   **/
   public String getRemoteHost() { return engine.getRemoteHost(); }
   public void setRemoteHost(String remoteHost) throws TelteTixException
   {
      try { engine.setRemoteHost(remoteHost);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The password used for authentication with the remote host.
   **/
   public String getRemotePassword() { return engine.getRemotePassword(); }
   public void setRemotePassword(String password) throws TelteTixException
   {
      try { engine.setRemotePassword(password);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The port on <i>RemoteHost</i> used to connect to the REXEC service.
   **/
   public int getRemotePort() { return engine.getRemotePort(); }
   public void setRemotePort(int port) throws TelteTixException
   {
      try { engine.setRemotePort(port);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * The user ID for authentication with the remote host.
   **/
   public String getRemoteUser() { return engine.getRemoteUser(); }
   public void setRemoteUser(String username) throws TelteTixException
   {
      try { engine.setRemoteUser(username);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * A copy of all characters read from standard error (stderr).
   **/
   public byte[] getStderr() { return engine.getStderr(); }

   /**
   * A byte array of characters to send over standard in.
   **/
   public void setStdin(byte[] stdin) throws TelteTixException
   {
      try { engine.setStdin(stdin != null ? stdin.clone() : null);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
   * A copy of all characters read from standard out (stdout).
   **/
   public byte[] getStdout() { return engine.getStdout(); }

   /**
   * A timeout for the component.
   **/
   public int getTimeout() { return engine.getTimeout(); }
   public void setTimeout(int timeout) throws TelteTixException
   {
      try { engine.setTimeout(timeout);
         } catch (EngineException ipwxEx) {throw new TelteTixException(ipwxEx); }
   }

   /**
    * Hands the engine only the bytes ByteUtil.slice selects with the given offset and length,
    * instead of a clone of the whole array.
    */
   public void setEOL(byte[] EOL, int offset, int length) throws TelteTixException
   {
      try {
         engine.setEOL(ByteUtil.slice(EOL, offset, length));
      }
      catch (EngineException ipwxEx) {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void setEOL(String EOL) throws TelteTixException
   {
      try {
         // Encodes the string with the engine's charset at the time of the call, so the stored
         // delimiter bytes depend on that charset; the String overloads of setErrEOL and setStdin
         // work the same way.
         engine.setEOL(ByteUtil.toBytes(EOL, engine.getCharset()));
      }
      catch (EngineException ipwxEx) {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void setErrEOL(byte[] errEOL, int offset, int length) throws TelteTixException
   {
      try {
         engine.setErrEOL(ByteUtil.slice(errEOL, offset, length));
      }
      catch (EngineException ipwxEx) {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void setErrEOL(String errEOL) throws TelteTixException
   {
      try {
         engine.setErrEOL(ByteUtil.toBytes(errEOL, engine.getCharset()));
      }
      catch (EngineException ipwxEx) {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void setStdin(byte[] stdin, int offset, int length) throws TelteTixException
   {
      try {
         engine.setStdin(ByteUtil.slice(stdin, offset, length));
      }
      catch (EngineException ipwxEx) {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void setStdin(String stdin) throws TelteTixException
   {
      try {
         engine.setStdin(ByteUtil.toBytes(stdin, engine.getCharset()));
      }
      catch (EngineException ipwxEx) {
         throw new TelteTixException(ipwxEx);
      }
   }

   public String getRuntimeLicense()
   {
      // A non-empty license already held is returned without any lookup.
      if (runtimeLicense != null && runtimeLicense.length() > 0)
         return runtimeLicense;

      try
      {
         // Otherwise the machine key for Rexec is looked up and cached in the field; if the lookup
         // throws, the field stays null and an empty string is returned. A lookup that yields an
         // empty string is repeated on the next call, since the empty value fails the test above.
         runtimeLicense = LicenseChecker.checkMachineKey(22, teltetix.Rexec.class, new int[1]);
      }
      catch (Exception e) {}

      return runtimeLicense == null ? "" : runtimeLicense;
   }

   public void setRuntimeLicense(String license)
   {
      // Null and empty values are ignored, leaving the current license in place; "-" passes this
      // test and is stored, then cleared by the check below, so the next getRuntimeLicense call
      // falls back to the machine-key lookup.
      if (license != null && license.length() > 0)
         runtimeLicense = license;

      // "-" clears the stored license
      if ("-".equals(license))
         runtimeLicense = null;
   }

   public String config(String configurationString) throws TelteTixException
   {
      try
      {
         // The same guard opens every action method: the license is checked once per instance, and
         // if checkRuntimeKey throws, licenseChecked stays false so the next call checks again. It
         // reads the runtimeLicense field directly, not getRuntimeLicense, so no machine-key
         // lookup happens here.
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }
      // "NodeID", in any letter case, is answered by LicenseBase without consulting the engine;
      // every other string goes to engine.config, whose result is returned.
      if("NodeID".equalsIgnoreCase(configurationString) )
                  return LicenseBase.LIC_GETNODEID();
      else
	   return engine.config(configurationString);
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void disconnect() throws TelteTixException
   {
      try
      {
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }

      	  engine.disconnect();
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void doEvents() throws TelteTixException
   {
      try
      {
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }

      	  engine.doEvents();
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void execute(String path) throws TelteTixException
   {
      try
      {
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }

      	  engine.execute(path);
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void interrupt() throws TelteTixException
   {
      try
      {
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }

      	  engine.interrupt();
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void reset() throws TelteTixException
   {
      try
      {
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }

      	  engine.reset();
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   public void send(byte[] data) throws TelteTixException
   {
      try
      {
         if (!licenseChecked)
         {
            LicenseChecker.checkRuntimeKey(22, teltetix.Rexec.class, runtimeLicense);
            licenseChecked = true;
      }

      	  // The caller's array reaches the engine as is, without the clone that setStdin makes.
      	  engine.send(data);
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   /**
    * Unlike the action methods, dispose runs no license check before releasing the engine.
    */
   public void dispose() throws TelteTixException
   {
      try
      {
         if (engine != null)
            engine.dispose();
      }
      catch (EngineException ipwxEx)
      {
         throw new TelteTixException(ipwxEx);
      }
   }

   @Override
   protected void finalize() throws Throwable
   {
      // Invoked by the garbage collector; super.finalize runs in the finally block even when
      // dispose throws.
      try { dispose(); } finally { super.finalize(); }
   }

   // Fire Events

   public void fireConnected(int statusCode, String description
           ) {
      // Events are dropped when no listener is registered.
      if (eventListener != null) {
         RexecConnectedEvent ev = new RexecConnectedEvent(this);
         ev.statusCode = statusCode;
         ev.description = description;
         // A Throwable from the listener does not escape to the engine; it is wrapped in an
         // EngineException with code -1 and an "External application error: " message, delivered
         // to the listener's error handler, then passed to engine.reportError. If the error
         // handler itself throws, that exception leaves this method and reportError is skipped.
         // The other fire methods except fireError follow this pattern.
         try {
            eventListener.connected(ev);
         } catch (Throwable t) {
            EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
            RexecErrorEvent errEv = new RexecErrorEvent(this);
            errEv.errorCode = e.getCode();
            errEv.description = e.getMessage();
            eventListener.error(errEv);
            engine.reportError(e);
         }
      }
   }

   public void fireConnectionStatus(String connectionEvent, int statusCode, String description
           ) {
      if (eventListener != null) {
         RexecConnectionStatusEvent ev = new RexecConnectionStatusEvent(this);
         ev.connectionEvent = connectionEvent;
         ev.statusCode = statusCode;
         ev.description = description;
         try {
            eventListener.connectionStatus(ev);
         } catch (Throwable t) {
            EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
            RexecErrorEvent errEv = new RexecErrorEvent(this);
            errEv.errorCode = e.getCode();
            errEv.description = e.getMessage();
            eventListener.error(errEv);
            engine.reportError(e);
         }
      }
   }

   public void fireDisconnected(int statusCode, String description
           ) {
      if (eventListener != null) {
         RexecDisconnectedEvent ev = new RexecDisconnectedEvent(this);
         ev.statusCode = statusCode;
         ev.description = description;
         try {
            eventListener.disconnected(ev);
         } catch (Throwable t) {
            EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
            RexecErrorEvent errEv = new RexecErrorEvent(this);
            errEv.errorCode = e.getCode();
            errEv.description = e.getMessage();
            eventListener.error(errEv);
            engine.reportError(e);
         }
      }
   }

   public void fireError(int errorCode, String description
           ) {
      if (eventListener != null) {
         RexecErrorEvent ev = new RexecErrorEvent(this);
         ev.errorCode = errorCode;
         ev.description = description;
         // A failing error handler is not called again for its own failure; the wrapped exception
         // goes only to engine.reportError.
         try {
            eventListener.error(ev);
         } catch (Throwable t) {
            EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
            engine.reportError(e);
         }
      }
   }

   public void fireStderr(byte[] text, boolean EOL
           ) {
      if (eventListener != null) {
         RexecStderrEvent ev = new RexecStderrEvent(this);
         // The engine's byte array is handed to the listener without copying; the flag tells the
         // listener whether this chunk ended at the stderr delimiter.
         ev.text = text;
         ev.EOL = EOL;
         try {
            eventListener.stderr(ev);
         } catch (Throwable t) {
            EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
            RexecErrorEvent errEv = new RexecErrorEvent(this);
            errEv.errorCode = e.getCode();
            errEv.description = e.getMessage();
            eventListener.error(errEv);
            engine.reportError(e);
         }
      }
   }

   public void fireStdout(byte[] text, boolean EOL
           ) {
      if (eventListener != null) {
         RexecStdoutEvent ev = new RexecStdoutEvent(this);
         ev.text = text;
         ev.EOL = EOL;
         try {
            eventListener.stdout(ev);
         } catch (Throwable t) {
            EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
            RexecErrorEvent errEv = new RexecErrorEvent(this);
            errEv.errorCode = e.getCode();
            errEv.description = e.getMessage();
            eventListener.error(errEv);
            engine.reportError(e);
         }
      }
   }

   public synchronized void addRexecEventListener(RexecEventListener l)
           throws java.util.TooManyListenersException {
      // Replaces any existing listener instead of adding a second one; the declared
      // TooManyListenersException is never thrown here.
      eventListener = l;
   }

   public synchronized void removeRexecEventListener(RexecEventListener l) {
      // Removal compares references, so passing a different listener object leaves the current one
      // registered.
      if (eventListener == l)
        eventListener = null;
   }

}
