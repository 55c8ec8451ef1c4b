/*
 * Exposes an SNMP trap receiver over TCP as a bean-style component by forwarding its properties
 * and operations to a SnmpTcpTrapMgrCore built in the constructor, and rethrowing the core's
 * EccRuntimeException as TelbeNoException. Operations, but not property accessors or dispose,
 * first pass a runtime license check that runs once per instance, after which runtimeKeyChecked
 * skips it. The fire methods work in the other direction: each builds an event object, hands it to
 * the single registered listener and copies any answers back into one-element arrays supplied by
 * the caller. A listener that throws is turned into an error event plus core.reportError, and the
 * exception does not propagate further.
 */
package telbeno;

import SyveLin.CertificateRecord;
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
 * Serializable, but listener and unusedText are transient, so a deserialized instance has no
 * listener until one is added again.
 */
public class Snmptcptrapmgr implements SnmpComponent, Serializable {
	private transient String unusedText = null;
	

	/**
	 * The about text comes from AboutPropertyEditor, not from the core; setAbout below discards
	 * its argument, so this value cannot be changed through the bean.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	
	public void setAbout(String about) {
	}
	
  /**
   * Created once in the constructor and never replaced in this class; settings such as port, SSL
   * options, engines and users live in the core, and the accessors here keep no copies of them.
   */
  private SnmpTcpTrapMgrCore core = null;
  /**
   * Shared with the core, which receives it together with this component in the constructor.
   */
  private Object lock = null;
  // event listener
  private transient SnmptcptrapmgrEventListener listener = null;

  /**
   * Key handed to checkRuntimeKey; null or empty means getRuntimeLicense will try the machine key
   * lookup instead.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true after the first successful checkRuntimeKey, and from then on every operation
   * skips the check; nothing in this class resets it, so changing runtimeLicense later has no
   * effect on an instance that already passed.
   */
  private boolean runtimeKeyChecked = false;


  public Snmptcptrapmgr() {
    // No license is given, so the first operation checks against a null key unless
    // setRuntimeLicense or getRuntimeLicense supplies one first.
    this(null);
  }

  public Snmptcptrapmgr(String runtimeLicense) {
		
    this.runtimeLicense = runtimeLicense;
    try {
      // Created before the core because the core's constructor takes it as an argument.
      lock = new Object[0];
      core = new SnmpTcpTrapMgrCore(this, lock);
            
			// The flag stays true while the defaults below are applied and is cleared after the
			// try block, so it is false again even when one of the default setters throws and the
			// exception is swallowed.
			core.initializing = true;
			// Only asked when the core says a GUI check is needed; the answer comes from
			// java.beans.Beans.isGuiAvailable, which reports whether a GUI environment is present.
			if (core.isGuiCheckRequired()) core.setGuiAvailable(Beans.isGuiAvailable());
			// The transport is fixed to TCP before the other defaults are applied.
			core.config("Transport=TCP");
			
			
			// Defaults: an empty local engine id, local port 162 (the standard SNMP trap port) and
			// no certificate check of connecting clients; each can be changed later through its
			// setter.
			core.setLocalEngineId(new byte[0]);
			core.setLocalPort(162);
			core.setSSLAuthenticateClients(false);
			

    }
    catch(EccRuntimeException eccRuntimeException) {

    }
    core.initializing = false;
  }

  /**
   * Whether the component accepts incoming data.
   */
  public boolean isAcceptData()
      {
        // Read from the core on each call; no value is cached in this wrapper, and the same holds
        // for every getter below.
        return core.isAcceptData();
      }
  /**
   * Whether the component accepts incoming data.
   */
  public void setAcceptData(boolean newAcceptData) throws TelbeNoException
      {
        try {
          // Any EccRuntimeException from the core comes out wrapped in TelbeNoException; every
          // setter below follows the same pattern.
          core.setAcceptData(newAcceptData);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * Indicates if the component is active.
   */
  public boolean isActive()
      {
        return core.isActive();
      }
  /**
   * Indicates if the component is active.
   */
  public void setActive(boolean newActive) throws TelbeNoException
      {
        try {
          // Like the other property setters, this goes straight to the core without the runtime
          // license check that the operations further down perform.
          core.setActive(newActive);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * The SNMPv3 engine id of the local engine.
   */
  public byte[] getLocalEngineId()
      {
        // Returns whatever array the core gives; unlike the setter, this method makes no copy.
        return core.getLocalEngineId();
      }
  /**
   * The SNMPv3 engine id of the local engine.
   */
  public void setLocalEngineId(byte[] newLocalEngineId) throws TelbeNoException
      {
        try {
          // The clone means later changes to the caller's array do not reach the core; null is
          // passed on as null instead of failing on clone.
          core.setLocalEngineId( newLocalEngineId != null ? newLocalEngineId.clone() : null );
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * The address of the local interface to be bound.
   */
  public String getLocalHost()
      {
        // The constructor sets no local host, so until one is set this reports the core's own
        // default.
        return core.getLocalHost();
      }
  /**
   * The address of the local interface to be bound.
   */
  public void setLocalHost(String newLocalHost) throws TelbeNoException
      {
        try {
          core.setLocalHost(newLocalHost);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * The local port the component binds to.
   */
  public int getLocalPort()
      {
        // Reports 162 unless changed, since the constructor sets that port.
        return core.getLocalPort();
      }
  /**
   * The local port the component binds to.
   */
  public void setLocalPort(int newLocalPort) throws TelbeNoException
      {
        try {
          core.setLocalPort(newLocalPort);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * The SNMP objects of the current PDU.
   */
  public SNMPObjectList getObjects()
      {
         // A new SNMPObjectList wrapper is built on each call, so two calls return different
         // wrapper instances.
         return new SNMPObjectList(core.getObjects(), false);
      }
  /**
   * The request Id of the current received PDU.
   */
  public int getRequestId()
      {
        return core.getRequestId();
      }
  /**
   * The request Id of the current received PDU.
   */
  public void setRequestId(int newRequestId) throws TelbeNoException
      {
        try {
          // The int id is widened to long for the core; every int value fits, e.g. -1 becomes -1L.
          core.setRequestId((long) newRequestId);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * Whether connecting clients are authenticated by certificate.
   */
  public boolean isSSLAuthenticateClients()
      {
        return core.isSSLAuthenticateClients();
      }
  /**
   * Whether connecting clients are authenticated by certificate.
   */
  public void setSSLAuthenticateClients(boolean newSSLAuthenticateClients) throws TelbeNoException
      {
        try {
          core.setSSLAuthenticateClients(newSSLAuthenticateClients);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * The certificate that will be used to authenticate to connected clients.
   */
  public Certificate getSSLCert()
      {
      	// The core's CertificateRecord is wrapped in a new Certificate on each read; when the core
      	// has none, null is returned.
      	CertificateRecord cert = core.getSSLCert();
        return cert != null ? new Certificate(cert) : null;
      }
  /**
   * The certificate that will be used to authenticate to connected clients.
   */
  public void setSSLCert(Certificate newSSLCert) throws TelbeNoException
      {
        try {
          // Only the record inside the Certificate is handed down, and null is passed on as null.
          core.setSSLCert(newSSLCert != null ? newSSLCert.getRecord() : null);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }
  /**
   * Whether the component should listen over SSL.
   */
  public boolean isSSLEnabled()
      {
        return core.isSSLEnabled();
      }
  /**
   * Whether the component should listen over SSL.
   */
  public void setSSLEnabled(boolean newSSLEnabled) throws TelbeNoException
      {
        try {
          core.setSSLEnabled(newSSLEnabled);
        }
        catch(EccRuntimeException eccRuntimeException) {
          throw new TelbeNoException(eccRuntimeException);
        }
      }

  /**
   * Overload for part of an array: OidUtil.copyRange takes the bytes chosen by offset and length
   * from engineIdBytes before the core sees them.
   */
  public void setLocalEngineId(byte[] engineIdBytes, int offset, int length) throws TelbeNoException {
    try {
      core.setLocalEngineId( OidUtil.copyRange(engineIdBytes, offset, length) );
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }

  /**
   * Overload for text: the string is turned into bytes with the core's current encoding, so the
   * same string can give different bytes if that encoding is changed.
   */
  public void setLocalEngineId(String engineId) throws TelbeNoException {
    try {
      core.setLocalEngineId( OidUtil.toBytes(engineId, core.getEncoding()) );
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  /**
   * A non-empty stored key wins; otherwise LicenseChecker.checkMachineKey is asked and its answer
   * stored in runtimeLicense. Exceptions from the lookup are swallowed, and a null result is
   * reported as an empty string, so callers never get null. Example: with no stored key and a
   * lookup that returns null, the call returns "" and the field stays null, so the next call tries
   * the lookup again.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      runtimeLicense = LicenseChecker.checkMachineKey('L', Snmptcptrapmgr.class, new int[1]);
    } catch (Exception e) {}
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Null and empty strings leave the stored key unchanged, and the single string "-" clears it.
   * For "-" both tests hold in order: the first stores "-" and the second then sets the field to
   * null, so getRuntimeLicense will look up the machine key again.
   */
  public void setRuntimeLicense(String license) {
      if (license != null && license.length() > 0)
          runtimeLicense = license;
      if ("-".equals(license))
          runtimeLicense = null;
  }
  
  /**
   * Each public operation below starts with the same one-time runtime license check before it
   * calls the core. Core failures are rethrown as TelbeNoException.
   */
  public void addEngine(byte[] engineId, int engineBoots, int engineTime) throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        // If checkRuntimeKey throws, the next line is skipped, runtimeKeyChecked stays false and
        // the next call of any operation checks again; an EccRuntimeException from it is wrapped
        // like a core failure.
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        // Set only after the check returns normally; the flag is shared by all operations, so
        // passing the check in any one of them unlocks them all.
        runtimeKeyChecked = true;                
      }

      // Engine boots and time are passed to the core as given.
      core.addEngine(engineId, engineBoots, engineTime);
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }

  public void addUser(String name, byte[] engineId, int authProto, String authKey, int privProto, String privKey) throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      // The protocol numbers and keys reach the core unchanged; the core decides what the int
      // values mean.
      core.addUser(name, engineId, authProto, authKey, privProto, privKey);
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void clearCache() throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      core.clearCache();
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public String config(String configurationString) throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      // See if NodeID is requested
      if ("NodeID".equalsIgnoreCase(configurationString))
      {
        return LicenseBase.LIC_GETNODEID();
      }

      // Every other configuration string goes to the core, whose answer is returned as is.
      return core.config(configurationString);
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void doEvents() throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      core.doEvents();
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void hashPasswords() throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      core.hashPasswords();
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void removeEngine(byte[] engineId) throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      core.removeEngine(engineId);
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void removeUser(String name, byte[] engineId) throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      core.removeUser(name, engineId);
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void reset() throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      // Only the core is reset; runtimeKeyChecked and runtimeLicense in this wrapper stay as they
      // were, so no new license check follows.
      core.reset();
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


  public void showCache() throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }

      core.showCache();
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }

  public String value(String valueString) throws TelbeNoException {
    try {
      // Check the runtime license once.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey('L', Snmptcptrapmgr.class, runtimeLicense);
        runtimeKeyChecked = true;                
      }
    
      // The core's answer is returned unchanged.
      return core.value(valueString);
    }
    catch(EccRuntimeException eccRuntimeException) {
      throw new TelbeNoException(eccRuntimeException);
    }
  }


/**
 * Unlike the operations above, no license check runs here, and a null core is skipped rather than
 * dereferenced; a core failure is wrapped as elsewhere.
 */
public void dispose() throws TelbeNoException {
  try {
    if (core != null) {
      core.dispose();
    }
  } catch (EccRuntimeException eccRuntimeException) {
    throw new TelbeNoException(eccRuntimeException);
  }
}

/**
 * When the garbage collector calls finalize, the core is disposed; super.finalize sits in finally,
 * so it still runs when dispose throws TelbeNoException.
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

  /**
   * This event is fired when a received packet cannot be processed.
   */
  public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report) {
    // With no listener nothing is built and the report array is left untouched, so the caller
    // keeps whatever value it placed there.
    if (listener != null) {
      SnmptcptrapmgrBadPacketEvent e = new SnmptcptrapmgrBadPacketEvent(this);
      e.packet = packet;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      e.errorCode = errorCode;
      e.errorDescription = errorDescription;
      // The one-element array carries the value in and out: the event starts with the caller's
      // value and the listener may change e.report.
      e.report = report[0];
      try
      {
        listener.badPacket(e);
      }
      catch(Throwable t1)
      {
        // Any Throwable from the handler is caught here, Errors included, and wrapped with code -1
        // and a message prefixed "External application error: ".
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        // The failure is first shown to the same listener as an error event and then handed to
        // core.reportError.
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      // Copied back even after a handler failure, so a handler that sets report to true and then
      // throws still returns true here.
      report[0] = e.report;
    }
  }

  /**
   * This event is fired for each cache entry of the component.
   */
  public void fireCacheEntry(byte[] engineId, int engineBoots, int engineTime, String user, String authenticationProtocol, String authenticationPassword, String encryptionAlgorithm, String encryptionPassword) {
    if (listener != null) {
      SnmptcptrapmgrCacheEntryEvent e = new SnmptcptrapmgrCacheEntryEvent(this);
      // The engine id array is placed on the event by reference; no copy is made here.
      e.engineId = engineId;
      e.engineBoots = engineBoots;
      e.engineTime = engineTime;
      e.user = user;
      e.authenticationProtocol = authenticationProtocol;
      e.authenticationPassword = authenticationPassword;
      e.encryptionAlgorithm = encryptionAlgorithm;
      e.encryptionPassword = encryptionPassword;
      try
      {
        // Nothing is copied back from this event; its fields only inform the listener.
        listener.cacheEntry(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired to let the application decide whether a remote engine is accepted.
   */
  public void fireCheckEngine(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String remoteAddress, int remotePort, boolean isNew, boolean[] accept) {
    if (listener != null) {
      SnmptcptrapmgrCheckEngineEvent e = new SnmptcptrapmgrCheckEngineEvent(this);
      e.engineId = engineId;
      e.engineBoots = engineBoots;
      e.engineTime = engineTime;
      e.user = user;
      e.securityLevel = securityLevel;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.isNew = isNew;
      // The caller's current decision is the starting value; the listener's choice returns through
      // accept[0] below.
      e.accept = accept[0];
      try
      {
        listener.checkEngine(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * This event is fired when a connection is established.
   */
  public void fireConnected(String remoteAddress, int remotePort, int statusCode, String description) {
    if (listener != null) {
      SnmptcptrapmgrConnectedEvent e = new SnmptcptrapmgrConnectedEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.statusCode = statusCode;
      e.description = description;
      try
      {
        listener.connected(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired to give the status of the connection.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    if (listener != null) {
      SnmptcptrapmgrConnectionStatusEvent e = new SnmptcptrapmgrConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try
      {
        listener.connectionStatus(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired when a connection is closed.
   */
  public void fireDisconnected(String remoteAddress, int remotePort, int statusCode, String description) {
    if (listener != null) {
      SnmptcptrapmgrDisconnectedEvent e = new SnmptcptrapmgrDisconnectedEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.statusCode = statusCode;
      e.description = description;
      try
      {
        listener.disconnected(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired when an engine discovery request is received.
   */
  public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond) {
    if (listener != null) {
      SnmptcptrapmgrDiscoveryRequestEvent e = new SnmptcptrapmgrDiscoveryRequestEvent(this);
      e.engineId = engineId;
      e.engineBoots = engineBoots;
      e.engineTime = engineTime;
      e.user = user;
      e.securityLevel = securityLevel;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      // The respond flag travels the same way: in through respond[0], out through e.respond after
      // the handler.
      e.respond = respond[0];
      try
      {
        listener.discoveryRequest(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      respond[0] = e.respond;
    }
  }

  /**
   * Information about errors during data delivery.
   */
  public void fireError(int errorCode, String description) {
    if (listener != null) {
      SnmptcptrapmgrErrorEvent e = new SnmptcptrapmgrErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try
      {
        listener.error(e);
      }
      catch(Throwable t1)
      {
        // Unlike the other fire methods, a failing error handler is not turned into another error
        // event, which would call the same handler again; only core.reportError is told.
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired to ask the application for a user's password.
   */
  public void fireGetUserPassword(int passwordType, String user, byte[] engineId, String[] password, int[] algorithm) {
    if (listener != null) {
      SnmptcptrapmgrGetUserPasswordEvent e = new SnmptcptrapmgrGetUserPasswordEvent(this);
      e.passwordType = passwordType;
      e.user = user;
      e.engineId = engineId;
      // Both answers start from the values in the arrays and are copied back after the handler, so
      // one event yields two outputs.
      e.password = password[0];
      e.algorithm = algorithm[0];
      try
      {
        listener.getUserPassword(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      password[0] = e.password;
      algorithm[0] = e.algorithm;
    }
  }

  /**
   * This event is fired to ask the application for a user's security level.
   */
  public void fireGetUserSecurityLevel(String user, byte[] engineId, int[] securityLevel) {
    if (listener != null) {
      SnmptcptrapmgrGetUserSecurityLevelEvent e = new SnmptcptrapmgrGetUserSecurityLevelEvent(this);
      e.user = user;
      e.engineId = engineId;
      // The level starts from securityLevel[0] and whatever the listener leaves in e.securityLevel
      // goes back there.
      e.securityLevel = securityLevel[0];
      try
      {
        listener.getUserSecurityLevel(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      securityLevel[0] = e.securityLevel;
    }
  }

  /**
   * This event is fired when a password is about to be hashed.
   */
  public void fireHashPassword(String password, int authAlgorithm, String[] hash) {
    if (listener != null) {
      SnmptcptrapmgrHashPasswordEvent e = new SnmptcptrapmgrHashPasswordEvent(this);
      e.password = password;
      e.authAlgorithm = authAlgorithm;
      // The listener may supply a hash in e.hash; whatever is there after the handler, including
      // the unchanged starting value, goes back in hash[0].
      e.hash = hash[0];
      try
      {
        listener.hashPassword(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      hash[0] = e.hash;
    }
  }

  /**
   * This event is fired upon receipt of an inform request from a remote agent.
   */
  public void fireInformRequest(int requestId, int snmpVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) {
    if (listener != null) {
      SnmptcptrapmgrInformRequestEvent e = new SnmptcptrapmgrInformRequestEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = snmpVersion;
      e.community = community;
      e.user = user;
      e.securityLevel = securityLevel;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      // Three outputs return after the handler: error index, error status and whether to respond;
      // errorDescription is passed in only, and a change to it on the event is not copied back.
      e.errorIndex = errorIndex[0];
      e.errorStatus = errorStatus[0];
      e.errorDescription = errorDescription;
      e.respond = respond[0];
      try
      {
        listener.informRequest(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      errorIndex[0] = e.errorIndex;
      errorStatus[0] = e.errorStatus;
      respond[0] = e.respond;
    }
  }

  /**
   * This event shows the packets sent and received by the component.
   */
  public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort) {
    if (listener != null) {
      SnmptcptrapmgrPacketTraceEvent e = new SnmptcptrapmgrPacketTraceEvent(this);
      e.packet = packet;
      e.direction = direction;
      e.packetAddress = packetAddress;
      e.packetPort = packetPort;
      try
      {
        listener.packetTrace(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired when a connected client presents a certificate over SSL.
   */
  public void fireSSLClientAuthentication(String remoteAddress, int remotePort, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (listener != null) {
      SnmptcptrapmgrSSLClientAuthenticationEvent e = new SnmptcptrapmgrSSLClientAuthenticationEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      // The listener's verdict on the client certificate returns through accept[0]; without a
      // listener the caller's starting value stands.
      e.accept = accept[0];
      try
      {
        listener.SSLClientAuthentication(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
      accept[0] = e.accept;
    }
  }

  /**
   * This event shows the status of the SSL connection.
   */
  public void fireSSLStatus(String remoteAddress, int remotePort, String message) {
    if (listener != null) {
      SnmptcptrapmgrSSLStatusEvent e = new SnmptcptrapmgrSSLStatusEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.message = message;
      try
      {
        listener.SSLStatus(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }

  /**
   * This event is fired upon receipt of a trap from a remote agent.
   */
  public void fireTrap(int requestId, int snmpVersion, String community, String user, int securityLevel, String trapOID, long timeStamp, String agentAddress, String sourceAddress, int sourcePort) {
    if (listener != null) {
      SnmptcptrapmgrTrapEvent e = new SnmptcptrapmgrTrapEvent(this);
      e.requestId = requestId;
      e.SNMPVersion = snmpVersion;
      e.community = community;
      e.user = user;
      e.securityLevel = securityLevel;
      e.trapOID = trapOID;
      // The timestamp is kept as a long, unlike the int fields beside it.
      e.timeStamp = timeStamp;
      e.agentAddress = agentAddress;
      e.sourceAddress = sourceAddress;
      e.sourcePort = sourcePort;
      try
      {
        // Nothing is copied back from a trap event; the listener only receives it.
        listener.trap(e);
      }
      catch(Throwable t1)
      {
        EccRuntimeException eccRuntimeException = new EccRuntimeException(t1, -1, "External application error: " + t1.getMessage());
        SnmptcptrapmgrErrorEvent e1 = new SnmptcptrapmgrErrorEvent(this);
        e1.errorCode = eccRuntimeException.getCode();
        e1.description = eccRuntimeException.getMessage();
        listener.error(e1);
        core.reportError(eccRuntimeException);
      }
    }
  }



  /**
   * A second call replaces the earlier listener rather than adding one; synchronized with removal
   * so the two do not interleave.
   */
  public synchronized void addSnmptcptrapmgrEventListener(SnmptcptrapmgrEventListener l) throws TooManyListenersException
  {
    listener = l;
  }

  public synchronized void removeSnmptcptrapmgrEventListener(SnmptcptrapmgrEventListener l)
  {
    // Removal only happens when the same instance is passed; any other argument, including null
    // while a listener is set, leaves it in place.
    if (listener == l)
      listener = null;
  }

}
