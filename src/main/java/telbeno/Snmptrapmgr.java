/*
 * Wraps an SnmpTcpTrapMgrCore as a JavaBean component for receiving SNMP traps. Property getters
 * and setters and the cache and control methods forward to the core, and each EccRuntimeException
 * the core throws is rethrown as a TelbeNoException. The core is built in the constructor with
 * this object and a lock object. Each fire* method builds an event object, hands it to the single
 * registered listener and, where it takes array parameters, copies the listener's changes back
 * into element 0 of those arrays. The first cache or control call checks the runtime license once;
 * property accessors and dispose never do.
 */
package telbeno;

import SyveLin.SnmpTcpTrapMgrCore;
import SyveLin.OidUtil;
import SyveLin.EccRuntimeException;
import SyveLin.SnmpComponent;
import SyveLin.LicenseChecker;
import SyveLin.LicenseBase;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Snmptrapmgr class allows you to receive and parse SNMP traps.
 */
public class Snmptrapmgr implements SnmpComponent, Serializable {

	  private transient String unusedText = null;
  /**
   * Built once in the constructor. Every property and method call is delegated to it; only dispose
   * checks it for null.
   */
  private SnmpTcpTrapMgrCore core = null;
  /**
   * A zero-length Object[] rather than a plain Object, so this non-transient field can be
   * serialized with the rest of the component; it is handed to the core at construction.
   */
  private Object lock = null;
  /**
   * Holds at most one listener. Being transient, it is not serialized and is null after
   * deserialization until a listener is added again.
   */
  private transient SnmptrapmgrEventListener eventListener = null;
  /**
   * Key given to the constructor or setRuntimeLicense, or looked up lazily by getRuntimeLicense;
   * it is what the one-time runtime check is given.
   */
  private String runtimeLicense = null;
  /**
   * Set only after checkRuntimeKey returns without throwing, so later calls skip the check; if the
   * check throws, the flag stays false and the next call checks again.
   */
  private boolean runtimeChecked = false;

  // Getters for class level attributes accessible from java.beans.

  public String getAbout() {
    // The About text comes from AboutPropertyEditor, and setAbout discards its argument, so the
    // property reads the same whatever is assigned to it.
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {  }

  /**
   * Passes a null key, which leaves runtimeLicense null until getRuntimeLicense or
   * setRuntimeLicense fills it.
   */
  public Snmptrapmgr() {
    this(null);
  }

  /**
   * The defaults below are applied while core.initializing is true, so the core can tell
   * construction-time settings apart from later changes by the caller.
   */
  public Snmptrapmgr(String runtimeKey) {
    runtimeLicense = runtimeKey;
    try {
      lock = new Object[0];
      core = new SnmpTcpTrapMgrCore(this, lock);
      core.initializing = true;
      // Asks java.beans whether a GUI is available only when the core says it needs to know.
      if (core.isGuiCheckRequired())
        core.setGuiAvailable((Beans.isGuiAvailable()));
      
      // The starting engine id is an empty array rather than null.
      core.setLocalEngineId(new byte[0]);
      // standard SNMP trap port
      core.setLocalPort(162);
    
    } 
    catch (EccRuntimeException e) { 
    }
    // Runs after the try block, so the flag is cleared even when setup threw an EccRuntimeException. That EccRuntimeException is
    // dropped here, so the constructor never reports it.
    core.initializing = false;
  }

  /**
   * Enables or disables data reception.
   */
  public boolean isAcceptData() {

    return core.isAcceptData();
  }

  public void setAcceptData(boolean acceptData) throws TelbeNoException {
    try {
      core.setAcceptData(acceptData);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * This property determines if the component is active or not.
   */
  public boolean isActive() {

    return core.isActive();
  }

  public void setActive(boolean active) throws TelbeNoException {
    try {
      core.setActive(active);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * (Used only with SNMPv3.) The Engine Id of this SNMP engine.
   */
  public byte[] getLocalEngineId() {

    return core.getLocalEngineId();
  }

  public void setLocalEngineId(byte[] localEngineId) throws TelbeNoException {
    try {
      // Clones the caller's array, so later writes to that array do not change the id the core
      // holds; null is passed on as null.
      core.setLocalEngineId(localEngineId != null?localEngineId.clone():null);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

/**
 * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
 */
  public String getLocalHost() {

    return core.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelbeNoException {
    try {
      core.setLocalHost(localHost);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

/**
 * The port in the local host where the component is bound to.
 */
  public int getLocalPort() {

    return core.getLocalPort();
  }

  public void setLocalPort(int localPort) throws TelbeNoException {
    try {
      core.setLocalPort(localPort);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

/**
 * The objects in the current request.
 * 
 */
  public SNMPObjectList getObjects() {

    // Builds a new SNMPObjectList around core.getObjects() on every call.
    return new SNMPObjectList(core.getObjects(), false);
  }

  /**
   * The request-id to mark outgoing packets with.
   */
  public int getRequestId() {

    return core.getRequestId();
  }

  public void setRequestId(int requestId) throws TelbeNoException {
    try {
      // Widens the int to the long the core takes; getRequestId reads it back as an int.
      core.setRequestId((long) requestId);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Overload for an id held inside a larger buffer: OidUtil.copyRange builds the array from
   * engineId, offset and length before the core sees it.
   */
  public void setLocalEngineId(byte[] engineId, int offset, int length) throws TelbeNoException {
    try {
      core.setLocalEngineId(OidUtil.copyRange(engineId, offset, length));
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Converts the text to bytes with the core's current encoding, so the same string can give a
   * different id if the encoding setting changes between calls.
   */
  public void setLocalEngineId(String engineId) throws TelbeNoException {
    try {
      core.setLocalEngineId(OidUtil.toBytes(engineId, core.getEncoding()));
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }  

  /**
   * A stored non-empty key is returned at once. Otherwise the key is looked up with
   * LicenseChecker.checkMachineKey and stored in runtimeLicense. Any exception from the lookup is
   * swallowed, and a null result is reported as an empty string. A failed or empty lookup is
   * therefore tried again on the next call.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      int[] status = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(75, Snmptrapmgr.class, status);
    }
    catch (Exception _e) {
     
    }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Null and empty keys are ignored and the current key stays. The single string "-" is first
   * stored by the length test and then cleared to null by the next line, so the following
   * getRuntimeLicense looks a key up again.
   */
  public void setRuntimeLicense(String runtimeKey) {
    if (runtimeKey != null && runtimeKey.length() > 0) {
      runtimeLicense = runtimeKey;
    }
    if ("-".equals(runtimeKey)) { runtimeLicense = null; }
  }

  /**
   * Adds an engine to the cache.
   */
  public void addEngine(byte[] engineId, int engineBoots, int engineTime) throws TelbeNoException {
    try {
      // Every cache and control method opens with this same one-time check against runtimeLicense;
      // whichever of them runs first does the check, and its failure surfaces as a
      // TelbeNoException from that method.
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.addEngine(engineId, engineBoots, engineTime);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Adds a user to the cache.
   */
  public void addUser(String user, byte[] engineId, int authAlgorithm, String authHash, int encAlgorithm, String encHash) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.addUser(user, engineId, authAlgorithm, authHash, encAlgorithm, encHash);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Clears the cache used for authentication and privacy.
   */
  public void clearCache() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.clearCache();
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * This method is called to set or retrieve configuration settings for components.
   */
  public String config(String configurationString) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      // "NodeID", in any letter case, is answered from LicenseBase and never reaches the core. Any
      // other string, null included, goes to core.config, since equalsIgnoreCase(null) is false.
      if ("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      }
      else {
        return core.config(configurationString);
      }
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Processes pending events.
   */
  public void doEvents() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.doEvents();
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Hashes user passwords.
   */
  public void hashPasswords() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.hashPasswords();
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Removes an engine from the cache.
   */
  public void removeEngine(byte[] engineId) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.removeEngine(engineId);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Removes a user from the cache.
   */
  public void removeUser(String user, byte[] engineId) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.removeUser(user, engineId);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Resets the component.
   */
  public void reset() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.reset();
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Reports the cache contents through the CacheEntry event.
   */
  public void showCache() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      core.showCache();
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Returns the value for the given string.
   */
  public String value(String valueString) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(75, Snmptrapmgr.class, runtimeLicense);
        runtimeChecked = true;
      }
      
      return core.value(valueString);
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Unlike the other methods, it skips the license check and does nothing when core is null.
   * finalize calls it again even after an explicit call.
   */
  public void dispose() throws TelbeNoException {
    try {
      if (core != null) core.dispose();
    }
    catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * super.finalize runs in the finally block even when dispose throws; the TelbeNoException still
   * leaves finalize afterwards.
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
   * report is an in/out flag: element 0 seeds the event and is then overwritten with the
   * listener's choice. With no listener, nothing is read or written, so the array is only touched
   * when a listener is registered.
   */
  public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report) {
    if (eventListener != null) {
      SnmptrapmgrBadPacketEvent e = new SnmptrapmgrBadPacketEvent(this);
      e.packet = packet;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      e.errorCode = errorCode;
      e.errorDescription = errorDescription;
      e.report = report[0];
      try {
        eventListener.badPacket(e);
      }
      catch (Throwable t) {
        // A listener throwable is wrapped in an EccRuntimeException with code -1, reported through the same
        // listener's error handler, and then passed to core.reportError. Anything thrown by the error
        // handler is not caught here. It skips core.reportError and the write-back.
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      // This also runs after a listener throwable has been caught, so any change the listener made
      // before throwing is kept.
      report[0] = e.report;
    }
  }

  /**
   * The hashes passed in fill authenticationPassword and encryptionPassword, and the algorithm
   * names fill the protocol and algorithm fields. Nothing is copied back, because this event has
   * no array parameters.
   */
  public void fireCacheEntry(byte[] engineId, int engineBoots, int engineTime, String user, String authAlg, String authHash, String encAlg, String encHash) {
    if (eventListener != null) {
      SnmptrapmgrCacheEntryEvent e = new SnmptrapmgrCacheEntryEvent(this);
      e.engineId = engineId;
      e.engineBoots = engineBoots;
      e.engineTime = engineTime;
      e.user = user;
      e.authenticationProtocol = authAlg;
      e.authenticationPassword = authHash;
      e.encryptionAlgorithm = encAlg;
      e.encryptionPassword = encHash;
      try {
        eventListener.cacheEntry(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      
    }
  }

  /**
   * accept[0] seeds the event and receives the listener's decision once it returns or throws. The
   * other arguments are passed in only.
   */
  public void fireCheckEngine(byte[] engineId, int engineBoots, int engineTime, String user, int secLevel, String remoteHost, int remotePort, boolean newEngine, boolean[] accept) {
    if (eventListener != null) {
      SnmptrapmgrCheckEngineEvent e = new SnmptrapmgrCheckEngineEvent(this);
      e.engineId = engineId;
      e.engineBoots = engineBoots;
      e.engineTime = engineTime;
      e.user = user;
      e.securityLevel = secLevel;
      e.remoteAddress = remoteHost;
      e.remotePort = remotePort;
      e.isNew = newEngine;
      e.accept = accept[0];
      try {
        eventListener.checkEngine(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * Same round trip as fireCheckEngine, but the decision travels through respond[0].
   */
  public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int secLevel, String sourceAddress, int sourcePort, boolean[] respond) {
    if (eventListener != null) {
      SnmptrapmgrDiscoveryRequestEvent e = new SnmptrapmgrDiscoveryRequestEvent(this);
      e.engineId = engineId;
      e.engineBoots = engineBoots;
      e.engineTime = engineTime;
      e.user = user;
      e.securityLevel = secLevel;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      e.respond = respond[0];
      try {
        eventListener.discoveryRequest(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      respond[0] = e.respond;
    }
  }

  /**
   * A throw from the error handler is not sent back into error, so it cannot recurse. It goes only
   * to core.reportError.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SnmptrapmgrErrorEvent e = new SnmptrapmgrErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
core.reportError(ee);
      }
      
    }
  }

  /**
   * Two out-parameters: password[0] and algorithm[0] seed the event and receive whatever the
   * listener left there. If the listener sets nothing, the caller gets its own values back
   * unchanged.
   */
  public void fireGetUserPassword(int passwordType, String user, byte[] engineId, String[] password, int[] algorithm) {
    if (eventListener != null) {
      SnmptrapmgrGetUserPasswordEvent e = new SnmptrapmgrGetUserPasswordEvent(this);
      e.passwordType = passwordType;
      e.user = user;
      e.engineId = engineId;
      e.password = password[0];
      e.algorithm = algorithm[0];
      try {
        eventListener.getUserPassword(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      password[0] = e.password;
      algorithm[0] = e.algorithm;
    }
  }

  /**
   * secLevel[0] seeds the event and receives the level the listener set; the user and engineId are
   * passed in only.
   */
  public void fireGetUserSecurityLevel(String user, byte[] engineId, int[] secLevel) {
    if (eventListener != null) {
      SnmptrapmgrGetUserSecurityLevelEvent e = new SnmptrapmgrGetUserSecurityLevelEvent(this);
      e.user = user;
      e.engineId = engineId;
      e.securityLevel = secLevel[0];
      try {
        eventListener.getUserSecurityLevel(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      secLevel[0] = e.securityLevel;
    }
  }

  /**
   * hashedPassword[0] starts as the caller's current value and ends as e.hash. For example, a
   * listener that sets hash to a computed digest hands that digest back; one that does nothing
   * returns the original value.
   */
  public void fireHashPassword(String password, int algorithm, String[] hashedPassword) {
    if (eventListener != null) {
      SnmptrapmgrHashPasswordEvent e = new SnmptrapmgrHashPasswordEvent(this);
      e.password = password;
      e.authAlgorithm = algorithm;
      e.hash = hashedPassword[0];
      try {
        eventListener.hashPassword(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      hashedPassword[0] = e.hash;
    }
  }

  /**
   * errorIndex, errorStatus and respond are copied back after the listener returns. errorText is
   * passed in only, so a listener's change to errorDescription is lost.
   */
  public void fireInformRequest(int requestId, int snmpVersion, String community, String user, int secLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorText, boolean[] respond) {
    if (eventListener != null) {
      SnmptrapmgrInformRequestEvent e = new SnmptrapmgrInformRequestEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = snmpVersion;
      e.community = community;
      e.user = user;
      e.securityLevel = secLevel;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      e.errorIndex = errorIndex[0];
      e.errorStatus = errorStatus[0];
      e.errorDescription = errorText;
      e.respond = respond[0];
      try {
        eventListener.informRequest(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      errorIndex[0] = e.errorIndex;
      errorStatus[0] = e.errorStatus;
      respond[0] = e.respond;
    }
  }

  /**
   * Trace notification only: the method has no out-parameters, so nothing flows back to the
   * caller.
   */
  public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort) {
    if (eventListener != null) {
      SnmptrapmgrPacketTraceEvent e = new SnmptrapmgrPacketTraceEvent(this);
      e.packet = packet;
      e.direction = direction;
      e.packetAddress = packetAddress;
      e.packetPort = packetPort;
      try {
        eventListener.packetTrace(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      
    }
  }

  /**
   * dateTime goes into timeStamp unchanged. Like the trace event, this method returns no value to
   * its caller through arrays.
   */
  public void fireTrap(int requestId, int snmpVersion, String community, String user, int secLevel, String trapOID, long dateTime, String agentAddress, String sourceAddress, int sourcePort) {
    if (eventListener != null) {
      SnmptrapmgrTrapEvent e = new SnmptrapmgrTrapEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = snmpVersion;
      e.community = community;
      e.user = user;
      e.securityLevel = secLevel;
      e.trapOID = trapOID;
      e.timeStamp = dateTime;
      e.agentAddress = agentAddress;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      try {
        eventListener.trap(e);
      }
      catch (Throwable t) {
        EccRuntimeException ee = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmptrapmgrErrorEvent ee_event = new SnmptrapmgrErrorEvent(this);
        ee_event.errorCode = ee.getCode();
        ee_event.description = ee.getMessage();
        eventListener.error(ee_event);
core.reportError(ee);
      }
      
    }
  }

  /**
   * Registers a SnmptrapmgrEventListener with the component.
   */
  public synchronized void addSnmptrapmgrEventListener(SnmptrapmgrEventListener l) throws TooManyListenersException {
    // A second registration replaces the first without throwing, even though the signature
    // declares TooManyListenersException.
    eventListener = l;
  }

  /**
   * Unregisters a SnmptrapmgrEventListener from the component.
   */
  public synchronized void removeSnmptrapmgrEventListener(SnmptrapmgrEventListener l) {
    // Clears the listener only when the same instance is passed; removing a different listener
    // leaves the current one in place.
    if (eventListener == l)
      eventListener = null;
  }


}
