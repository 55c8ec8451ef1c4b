package telbeno;

import SyveLin.SnmpEngine;
import SyveLin.OidUtil;
import SyveLin.EccRuntimeException;
import SyveLin.SnmpComponent;
import SyveLin.LicenseChecker;
import SyveLin.LicenseBase;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean facade over a single core object: each property and method forwards to snmpCore, and any EccRuntimeException
 * thrown there is rethrown as TelbeNoException with the EccRuntimeException as its cause.
 */
public class Snmpmgr implements SnmpComponent, Serializable {

  private transient String unusedText = null;

  // authpAlgorithm
  public static final int authpHMACMD596 = 1;
  public static final int authpHMACSHA96 = 2;
  public static final int authpHMAC192SHA256 = 3;

  /** Constants for {@link #setEncryptionAlgorithm setEncryptionAlgorithm} and {@link #getEncryptionAlgorithm getEncryptionAlgorithm}. */
  public static final int encraDES = 1;
  public static final int encraAES = 2;
  public static final int encra3DES = 3;
  public static final int encraAES192 = 4;
  public static final int encraAES256 = 5;

  // SNMPVersion
  public static final int snmpverV1 = 1;
  public static final int snmpverV2c = 2;
  public static final int snmpverV3 = 3;

  private SnmpEngine snmpCore = null;
  private Object lock = null;
  /**
   * Transient, so a deserialized instance has no listener until one is added again.
   */
  private transient SnmpmgrEventListener eventListener = null;
  private String licenseKey = null;
  /**
   * Set only after a runtime key check returns without throwing. If the check throws, it stays
   * false and the next method call checks again.
   */
  private boolean runtimeChecked = false;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String s) {}

  public Snmpmgr() {
    // No key is stored here, so the first checked method call passes a null licenseKey to the
    // runtime check.
    this(null);
  }

  public Snmpmgr(String key) {
    // save licenseKey for lazy init
    licenseKey = key;
    try {
      lock = new Object[0];
      snmpCore = new SnmpEngine(this, lock);

      // The flag stays set while the defaults below are applied and is cleared at the end of the
      // constructor.
      snmpCore.initializing = true;

      if (snmpCore.isGuiCheckRequired()) {
        snmpCore.setGuiAvailable(Beans.isGuiAvailable());
      }
      // Defaults use the same core calls as the setters below: empty authentication password,
      // community "public", empty encryption password, empty local engine id, local port 0, and
      // remote engine boots 0.
      snmpCore.setAuthenticationPassword("");
      snmpCore.setCommunity("public");
      snmpCore.setEncryptionPassword("");
      snmpCore.setLocalEngineId(new byte[0]);
      snmpCore.setLocalPort(0);
      snmpCore.setRemoteEngineBoots(0);
      // Continued: empty remote engine id, remote engine time 0, empty remote host, and remote
      // port 161, the standard SNMP agent port.
      snmpCore.setRemoteEngineId(new byte[0]);
      snmpCore.setRemoteEngineTime(0);
      snmpCore.setRemoteHost("");
      snmpCore.setRemotePort(161);
      // Walk objects are stored, the timeout is 60, the user is empty,
      // and the walk limit is 0.
      snmpCore.setSNMPVersion(snmpverV2c);
      snmpCore.setStoreWalkObjects(true);
      snmpCore.setTimeout(60);
      snmpCore.setUser("");
      snmpCore.setWalkLimit(0);
    } catch (EccRuntimeException epe) { //ignore
    }
    // Outside the try, so the flag is cleared even when a default setter throws.
    snmpCore.initializing = false;
  }

  //**Properties**//
  /**
  * Whether to save received data, objects, and community information.
  */
  public boolean isAcceptData() {
    return snmpCore.isAcceptData();
  }

  public void setAcceptData(boolean newAcceptData) throws TelbeNoException {
    try {
      snmpCore.setAcceptData(newAcceptData);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * True if the component is active, false otherwise.
  */
  public boolean isActive() {
    return snmpCore.isActive();
  }

  public void setActive(boolean newActive) throws TelbeNoException {
    try {
      snmpCore.setActive(newActive);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The authentication password to use for SNMPv3.
  */
  public String getAuthenticationPassword() {
    return snmpCore.getAuthenticationPassword();
  }

  public void setAuthenticationPassword(String newAuthenticationPassword) throws TelbeNoException {
    try {
      snmpCore.setAuthenticationPassword(newAuthenticationPassword);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The authentication protocol to use for SNMPv3.
  */
  public int getAuthenticationProtocol() {
    return snmpCore.getAuthenticationProtocol();
  }

  public void setAuthenticationProtocol(int newAuthenticationProtocol) throws TelbeNoException {
    try {
      snmpCore.setAuthenticationProtocol(newAuthenticationProtocol);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The community to use in the SNMP message.
  */
  public String getCommunity() {
    return snmpCore.getCommunity();
  }

  public void setCommunity(String newCommunity) throws TelbeNoException {
    try {
      snmpCore.setCommunity(newCommunity);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The encryption algorithm to use for SNMPv3.
  */
  public int getEncryptionAlgorithm() {
    return snmpCore.getEncryptionAlgorithm();
  }

  public void setEncryptionAlgorithm(int newEncryptionAlgorithm) throws TelbeNoException {
    try {
      snmpCore.setEncryptionAlgorithm(newEncryptionAlgorithm);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The encryption password to use for SNMPv3.
  */
  public String getEncryptionPassword() {
    return snmpCore.getEncryptionPassword();
  }

  public void setEncryptionPassword(String newEncryptionPassword) throws TelbeNoException {
    try {
      snmpCore.setEncryptionPassword(newEncryptionPassword);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The error description.
  */
  public String getErrorDescription() {
    return snmpCore.getErrorDescription();
  }

  /**
  * The error index.
  */
  public int getErrorIndex() {
    return snmpCore.getErrorIndex();
  }

  /**
  * The error status.
  */
  public int getErrorStatus() {
    return snmpCore.getErrorStatus();
  }

  /**
  * The identifier of the local engine.
  */
  public byte[] getLocalEngineId() {
    return snmpCore.getLocalEngineId();
  }

  public void setLocalEngineId(byte[] newLocalEngineId) throws TelbeNoException {
    try {
      // The caller's array is cloned, so later changes to it do not alter the stored id. A null is
      // passed through unchanged.
      snmpCore.setLocalEngineId((newLocalEngineId != null) ? newLocalEngineId.clone() : null);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The network interface to bind to.
  */
  public String getLocalHost() {
    return snmpCore.getLocalHost();
  }

  public void setLocalHost(String newLocalHost) throws TelbeNoException {
    try {
      snmpCore.setLocalHost(newLocalHost);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The local port to bind to.
  */
  public int getLocalPort() {
    return snmpCore.getLocalPort();
  }

  public void setLocalPort(int newLocalPort) throws TelbeNoException {
    try {
      snmpCore.setLocalPort(newLocalPort);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The object(s) to send in an SNMP message.
  */
  public SNMPObjectList getObjects() {
    // A new wrapper is built on every call around what snmpCore.getObjects() returns. The false flag is
    // passed to every wrapper.
    return new SNMPObjectList(snmpCore.getObjects(), false);
  }

  /**
  * The number of times the remote engine has started.
  */
  public int getRemoteEngineBoots() {
    return snmpCore.getRemoteEngineBoots();
  }

  public void setRemoteEngineBoots(int newRemoteEngineBoots) throws TelbeNoException {
    try {
      snmpCore.setRemoteEngineBoots(newRemoteEngineBoots);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The identifier of the remote engine.
  */
  public byte[] getRemoteEngineId() {
    return snmpCore.getRemoteEngineId();
  }

  public void setRemoteEngineId(byte[] newRemoteEngineId) throws TelbeNoException {
    try {
      // The array is cloned for the same reason as the local engine id. Null is passed through.
      snmpCore.setRemoteEngineId((newRemoteEngineId != null) ? newRemoteEngineId.clone() : null);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The time of the remote engine.
  */
  public int getRemoteEngineTime() {
    return snmpCore.getRemoteEngineTime();
  }

  public void setRemoteEngineTime(int newRemoteEngineTime) throws TelbeNoException {
    try {
      snmpCore.setRemoteEngineTime(newRemoteEngineTime);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The address of the remote host.
  */
  public String getRemoteHost() {
    return snmpCore.getRemoteHost();
  }

  public void setRemoteHost(String newRemoteHost) throws TelbeNoException {
    try {
      snmpCore.setRemoteHost(newRemoteHost);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The port of the remote host.
  */
  public int getRemotePort() {
    return snmpCore.getRemotePort();
  }

  public void setRemotePort(int newRemotePort) throws TelbeNoException {
    try {
      snmpCore.setRemotePort(newRemotePort);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The request ID of the SNMP message.
  */
  public int getRequestId() {
    return snmpCore.getRequestId();
  }

  public void setRequestId(int newRequestId) throws TelbeNoException {
    try {
      // Widened to long for the core call. Any int value, including a negative one, is passed on
      // unchanged.
      snmpCore.setRequestId((long) newRequestId);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The version of SNMP to use.
  */
  public int getSNMPVersion() {
    return snmpCore.getSNMPVersion();
  }

  public void setSNMPVersion(int newSNMPVersion) throws TelbeNoException {
    try {
      snmpCore.setSNMPVersion(newSNMPVersion);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * Whether to save objects received during a walk.
  */
  public boolean isStoreWalkObjects() {
    return snmpCore.isStoreWalkObjects();
  }

  public void setStoreWalkObjects(boolean newStoreWalkObjects) throws TelbeNoException {
    try {
      snmpCore.setStoreWalkObjects(newStoreWalkObjects);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * A timeout for the SNMP connection.
  */
  public int getTimeout() {
    return snmpCore.getTimeout();
  }

  public void setTimeout(int newTimeout) throws TelbeNoException {
    try {
      snmpCore.setTimeout(newTimeout);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The user name to use for SNMPv3.
  */
  public String getUser() {
    return snmpCore.getUser();
  }

  public void setUser(String newUser) throws TelbeNoException {
    try {
      snmpCore.setUser(newUser);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * The limit on the number of requests sent during a walk.
  */
  public int getWalkLimit() {
    return snmpCore.getWalkLimit();
  }

  public void setWalkLimit(int newWalkLimit) throws TelbeNoException {
    try {
      snmpCore.setWalkLimit(newWalkLimit);
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  //**Convenience methods for accepting less restrictive parameter types**//
  /**
  * Sets the localEngineId property, to hold a range of an array of bytes.
  * @param localEngineIdB The array of bytes containing the property contents.
  * @param offset The start of the range.
  * @param length The length of the range.
  * @exception TelbeNoException
  */
  public void setLocalEngineId(byte[] localEngineIdB, int offset, int length) throws TelbeNoException {
    try {
      // Only the slice from offset to offset + length is stored. For example, offset 2 and length
      // 4 on an 8-byte array stores bytes 2 to 5.
      snmpCore.setLocalEngineId(OidUtil.copyRange(localEngineIdB, offset, length));
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * Sets the localEngineId property from a string.
  * @param localEngineIdS The string holding the property contents.
  * @exception TelbeNoException
  */
  public void setLocalEngineId(String localEngineIdS) throws TelbeNoException {
    try {
      // The conversion takes a second argument read from the core at call time, so the core's
      // current value of it applies.
      snmpCore.setLocalEngineId(OidUtil.toBytes(localEngineIdS, snmpCore.getEncoding()));
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * Sets the remoteEngineId property, to hold a range of an array of bytes.
  * @param remoteEngineIdB The array of bytes containing the property contents.
  * @param offset The start of the range.
  * @param length The length of the range.
  * @exception TelbeNoException
  */
  public void setRemoteEngineId(byte[] remoteEngineIdB, int offset, int length) throws TelbeNoException {
    try {
      snmpCore.setRemoteEngineId(OidUtil.copyRange(remoteEngineIdB, offset, length));
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
  * Sets the remoteEngineId property from a string.
  * @param remoteEngineIdS The string holding the property contents.
  * @exception TelbeNoException
  */
  public void setRemoteEngineId(String remoteEngineIdS) throws TelbeNoException {
    try {
      // Same conversion as setLocalEngineId(String), with the core value read at call time.
      snmpCore.setRemoteEngineId(OidUtil.toBytes(remoteEngineIdS, snmpCore.getEncoding()));
    }

    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  // =========================================================================
  //
  // Runtime licensing
  //
  // =========================================================================

  /**
   *   Returns the runtime license key, reading the machine key if none is stored.
   */
  public String getRuntimeLicense() {

    // is there a key found in memory?
    if (licenseKey != null && licenseKey.length() > 0) {
      return licenseKey;
    }
    // try to read the key
    try {
      // A key found here is cached in licenseKey for later calls. The one-element array result is
      // discarded.
      licenseKey = LicenseChecker.checkMachineKey(64, Snmpmgr.class, new int[1]);
    }
    catch (Exception ex) {
      // ignore
    }
    // make sure there is no NullPointerException
    return (licenseKey == null)? "" : licenseKey;
  }

  /**
   *   Stores the runtime license key in memory; "-" clears it.
   */
  public void setRuntimeLicense(String key) {
    // store only non-empty keys
    if (key != null && key.length() > 0) {
      // A new key does not re-run the runtime check if it has already succeeded on this instance.
      licenseKey = key;
    }
    // "-" is first stored by the block above and then cleared here, so it acts as a reset to no
    // key.
    if ("-".equals(key)) {
      licenseKey = null;
    }
  }


  //**Methods**//
  /**
  * Sets or retrieves a configuration setting of this component.
  */
  public String config(String configurationString) throws TelbeNoException {
    try {
      // Every public protocol method starts with this guard, so the runtime key check runs at most
      // once per successful instance.
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      // "NodeID" is matched case-insensitively and answered here without reaching the core. All
      // other strings go to snmpCore.config.
      if("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      } else {
        return snmpCore.config(configurationString);
      }
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Sends a discovery request to the remote host.
  */
  public void discover() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.discover();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Processes events waiting in the component's internal queue.
  */
  public void doEvents() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.doEvents();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Hashes the authentication and encryption passwords.
  */
  public void hashPasswords() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.hashPasswords();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Interrupts the current method.
  */
  public void interrupt() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.interrupt();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Resets the Snmpmgr object's properties to their default values.
  */
  public void reset() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.reset();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Sends a GetBulkRequest message to the current host.
  */
  public void sendGetBulkRequest(int nonRepeaters, int maxRepetitions) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.sendGetBulkRequest(nonRepeaters, maxRepetitions);
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Sends a GetNextRequest message to the current host.
  */
  public void sendGetNextRequest() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.sendGetNextRequest();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Sends a GetRequest message to the current host.
  */
  public void sendGetRequest() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.sendGetRequest();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Sends an InformRequest message to the current host.
  */
  public void sendInformRequest() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.sendInformRequest();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Sends a SetRequest message to the current host.
  */
  public void sendSetRequest() throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.sendSetRequest();
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  public String value(String OID) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      return snmpCore.value(OID);
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Walks the current host, starting at the given OID.  The objects received during
  *  the walk are stored in the Objects property if StoreWalkObjects is true.
  */
  public void walk(String oid_start) throws TelbeNoException {
    try {
      if (!runtimeChecked) {
        LicenseChecker.checkRuntimeKey(64, Snmpmgr.class, licenseKey);
        runtimeChecked = true;
      }
      snmpCore.walk(oid_start);
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /*
  * Releases the resources held by the component.
  */
  public void dispose() throws TelbeNoException {
    try {
      // Guarded so dispose can be called on an instance whose core was never created.
      if (snmpCore != null) {
        snmpCore.dispose();
      }
    }
    catch (EccRuntimeException epe) {
      throw new TelbeNoException(epe);
    }
  }

  /**
   * The finalizer disposes the core. super.finalize runs even if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable{
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  //**Firing Methods**//
  /**
  * Fired when a malformed datagram is received.
  */
  public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report) {
    if (eventListener != null) {
      SnmpmgrBadPacketEvent e = new SnmpmgrBadPacketEvent(this);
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
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
      // The copy-back runs even when the handler threw, so any change it made before failing is
      // kept.
      report[0] = e.report;
    }
  }

  /**
  * Fired when a discovery request is received.
  */
  public void fireDiscoveryRequest(byte[] EngineId, int EngineBoots, int EngineTime, String User, int SecurityLevel, String SourceAddress, int SourcePort, boolean[] respond) {
    if (eventListener != null) {
      SnmpmgrDiscoveryRequestEvent e = new SnmpmgrDiscoveryRequestEvent(this);
      e.engineId = EngineId;
      e.engineBoots = EngineBoots;
      e.engineTime = EngineTime;
      e.user = User;
      e.securityLevel = SecurityLevel;
      e.sourceAddress = SourceAddress;
      e.sourcePort = SourcePort;
      // respond starts from the caller's value. The handler's final choice is returned through
      // respond[0].
      e.respond = respond[0];

      try {
        eventListener.discoveryRequest(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
      respond[0] = e.respond;
    }
  }

  /**
  * Fired when a discovery response is received.
  */
  public void fireDiscoveryResponse(byte[] EngineId, int EngineBoots, int EngineTime, String User, int SecurityLevel, String SourceAddress, int SourcePort) {
    if (eventListener != null) {
      SnmpmgrDiscoveryResponseEvent e = new SnmpmgrDiscoveryResponseEvent(this);
      e.engineId = EngineId;
      e.engineBoots = EngineBoots;
      e.engineTime = EngineTime;
      e.user = User;
      e.securityLevel = SecurityLevel;
      e.sourceAddress = SourceAddress;
      e.sourcePort = SourcePort;

      try {
        eventListener.discoveryResponse(e);
      }
      catch (Throwable t) {
        // This event has no out parameters, so only the error path follows the handler.
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
    }
  }

  /**
  * Fired when information about an error is received.
  * Information regarding the error is specified by the ErrorCode and Description parameters.
  */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SnmpmgrErrorEvent e = new SnmpmgrErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        snmpCore.reportError(exc);
      }
    }
  }

  /**
  * Fired when a password is hashed; the handler may supply the hash.
  */
  public void fireHashPassword(String Password, int AuthAlgorithm, String[] hash) {
    if (eventListener != null) {
      SnmpmgrHashPasswordEvent e = new SnmpmgrHashPasswordEvent(this);
      e.password = Password;
      e.authAlgorithm = AuthAlgorithm;
      // The handler sees the value already in hash[0] and may replace it. Whatever e.hash holds
      // afterwards is written back.
      e.hash = hash[0];

      try {
        eventListener.hashPassword(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
      hash[0] = e.hash;
    }
  }

  /**
  * Fired when an InformRequest is received.
  */
  public void fireInformRequest(int requestId, int SNMPVersion, String Community, String User, int SecurityLevel, String SourceAddress, int SourcePort, int[] errorIndex, int[] errorStatus, String ErrorDescription, boolean[] respond) {
    if (eventListener != null) {
      SnmpmgrInformRequestEvent e = new SnmpmgrInformRequestEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = SNMPVersion;
      e.community = Community;
      e.user = User;
      e.securityLevel = SecurityLevel;
      e.sourceAddress = SourceAddress;
      e.sourcePort = SourcePort;
      // errorIndex, errorStatus and respond are in/out. The handler can change the values the
      // caller uses for its reply.
      e.errorIndex = errorIndex[0];
      e.errorStatus = errorStatus[0];
      e.errorDescription = ErrorDescription;
      e.respond = respond[0];

      try {
        eventListener.informRequest(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
      // All three values are copied back even if the handler threw.
      errorIndex[0] = e.errorIndex;
      errorStatus[0] = e.errorStatus;
      respond[0] = e.respond;
    }
  }

  /**
  * Fired for each traced packet.
  */
  public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort) {
    if (eventListener != null) {
      SnmpmgrPacketTraceEvent e = new SnmpmgrPacketTraceEvent(this);
      e.packet = packet;
      e.direction = direction;
      e.packetAddress = packetAddress;
      e.packetPort = packetPort;

      try {
        eventListener.packetTrace(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
    }
  }

  /**
  * Fired when the component is ready to send data.
  */
  public void fireReadyToSend() {
    if (eventListener != null) {
      SnmpmgrReadyToSendEvent e = new SnmpmgrReadyToSendEvent(this);

      try {
        eventListener.readyToSend(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
    }
  }

  /**
  * Fired when a Report message is received.
  */
  public void fireReport(int requestId, int SNMPVersion, String Community, String User, int SecurityLevel, String SourceAddress, int SourcePort, int errorIndex, int errorStatus, String ErrorDescription) {
    if (eventListener != null) {
      SnmpmgrReportEvent e = new SnmpmgrReportEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = SNMPVersion;
      e.community = Community;
      e.user = User;
      e.securityLevel = SecurityLevel;
      e.sourceAddress = SourceAddress;
      e.sourcePort = SourcePort;
      e.errorIndex = errorIndex;
      e.errorStatus = errorStatus;
      e.errorDescription = ErrorDescription;

      try {
        eventListener.report(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
    }
  }

  /**
  * Fired in response to an SNMP request.
  */
  public void fireResponse(int requestId, int SNMPVersion, String Community, String User, int SecurityLevel, String SourceAddress, int SourcePort, int errorIndex, int errorStatus, String ErrorDescription) {
    if (eventListener != null) {
      SnmpmgrResponseEvent e = new SnmpmgrResponseEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = SNMPVersion;
      e.community = Community;
      e.user = User;
      e.securityLevel = SecurityLevel;
      e.sourceAddress = SourceAddress;
      e.sourcePort = SourcePort;
      e.errorIndex = errorIndex;
      e.errorStatus = errorStatus;
      e.errorDescription = ErrorDescription;

      try {
        eventListener.response(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
    }
  }

  /**
  * Fired when a trap is received.
  */
  public void fireTrap(int requestId, int SNMPVersion, String Community, String User, int SecurityLevel, String TrapOID, long TimeStamp, String SourceAddress, int SourcePort) {
    if (eventListener != null) {
      SnmpmgrTrapEvent e = new SnmpmgrTrapEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = SNMPVersion;
      e.community = Community;
      e.user = User;
      e.securityLevel = SecurityLevel;
      e.trapOID = TrapOID;
      e.timeStamp = TimeStamp;
      e.sourceAddress = SourceAddress;
      e.sourcePort = SourcePort;

      try {
        eventListener.trap(e);
      }
      catch (Throwable t) {
        EccRuntimeException exc = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
        SnmpmgrErrorEvent se = new SnmpmgrErrorEvent(this); 
        se.errorCode = exc.getCode(); 
        se.description = exc.getMessage(); 
        eventListener.error(se); 
        snmpCore.reportError(exc);
      }
    }
  }
  /**
   * Only one listener is held, and adding replaces any previous one. TooManyListenersException is
   * declared but never thrown here.
   */
  public synchronized void addSnmpmgrEventListener(SnmpmgrEventListener newListener) throws TooManyListenersException {
    eventListener = newListener;
  }
  public synchronized void removeSnmpmgrEventListener(SnmpmgrEventListener oldListener) {
    if (eventListener == oldListener)
      eventListener = null;
  }
}
