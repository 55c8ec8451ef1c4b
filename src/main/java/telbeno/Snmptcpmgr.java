package telbeno;

import SyveLin.CertificateRecord;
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
 * Public SNMP manager component. Each property reads or writes the engine, and every
 * EccRuntimeException from the engine is rethrown as TelbeNoException. Events reach the
 * application only while a listener is set.
 */
public class Snmptcpmgr implements SnmpComponent, Serializable
{
	private transient String unusedText = null;

	public String getAbout(){
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * Accepts and discards its argument. This gives About a setter for bean tools, while getAbout
	 * always returns the editor text.
	 */
	public void setAbout(String _val){ }


	// AuthenticationProtocol values
	public static final int authpHMACMD596 = 1; // HMAC_MD5-96
	/**
	 * These codes are the values passed to setAuthenticationProtocol and returned by
	 * getAuthenticationProtocol.
	 */
	public static final int authpHMACSHA96 = 2; // HMAC_SHA-96
	public static final int authpHMAC192SHA256 = 3; // HMAC_192_SHA-256

	// EncryptionAlgorithm values
	public static final int encraDES = 1; //DES
	/**
	 * These codes are the values passed to setEncryptionAlgorithm and returned by
	 * getEncryptionAlgorithm.
	 */
	public static final int encraAES = 2; //AES-128
	public static final int encra3DES = 3; //3DES
	public static final int encraAES192 = 4; //AES-192
	public static final int encraAES256 = 5; //AES-256

	// SNMPVersion values
	public static final int snmpverV1 = 1; // V1
	/**
	 * These codes are the values passed to setSNMPVersion. The constructor's default of 2 is
	 * snmpverV2c.
	 */
	public static final int snmpverV2c = 2; // V2
	public static final int snmpverV3 = 3; // V3


	private SnmpEngine engine = null;
	/**
	 * This object is created here and handed to the engine at construction, so the engine and this
	 * wrapper share one lock instance.
	 */
	private Object engineLock = null;
	/**
	 * Transient, so a deserialized component has no listener and fires no events until one is
	 * added again.
	 */
	private transient SnmptcpmgrEventListener eventListener = null;

	public Snmptcpmgr()
	{
		this(null);
	}

	public Snmptcpmgr(String runtimeLicense)
	{
		this.runtimeLicense = runtimeLicense;

		try
		{
			// The lock must exist before the engine is built, because the engine receives it in
			// its constructor.
			engineLock = new Object[0];
			engine = new SnmpEngine(this, engineLock);

			// The flag stays set while the defaults below are applied and is cleared afterwards.
			engine.initializing = true;

			// Bean GUI availability is only passed on when the engine asks for it.
			if (engine.isGuiCheckRequired())
			{
				engine.setGuiAvailable(Beans.isGuiAvailable());
			}
			engine.config("Transport=TCP");
			// apply the default property values
			engine.setAuthenticationPassword("");
			engine.setCommunity("public");
			engine.setEncryptionPassword("");
			engine.setLocalEngineId(new byte[0]);
			engine.setLocalPort(0);

			engine.setRemoteEngineBoots(0);
			engine.setRemoteEngineId(new byte[0]);

			engine.setRemoteEngineTime(0);
			engine.setRemoteHost("");
			// 161 is the SNMP agent port.
			engine.setRemotePort(161);
			engine.setSNMPVersion(snmpverV2c);
			engine.setSSLAuthenticateClients(false);
			engine.setStoreWalkObjects(true);
			// The default timeout is 60.
			engine.setTimeout(60);

			engine.setUser("");
			// The walk limit defaults to 0.
			engine.setWalkLimit(0);
		}
		catch (EccRuntimeException ex)
		{
			// failures while applying defaults are ignored
		}

		// This runs after the catch, so initializing is cleared even when applying a default threw
		// part way through; the defaults after the failing one stay unapplied.
		engine.initializing = false;
	}

	/**
	 * Whether the component accepts incoming data.
	 */
	public boolean isAcceptData()
	{
		return engine.isAcceptData();
	}
	public void setAcceptData(boolean _acceptData) throws TelbeNoException
	{
		try
		{
			engine.setAcceptData(_acceptData);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Whether the component is active.
	 */
	public boolean isActive()
	{
		return engine.isActive();
	}
	public void setActive(boolean _active) throws TelbeNoException
	{
		try
		{
			engine.setActive(_active);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The password used to perform SNMP v3 authentication with a server.
	 */
	public String getAuthenticationPassword()
	{
		return engine.getAuthenticationPassword();
	}
	public void setAuthenticationPassword(String _authenticationPassword) throws TelbeNoException
	{
		try
		{
			engine.setAuthenticationPassword(_authenticationPassword);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The protocol used to perform SNMP v3 authentication with a server.
	 */
	public int getAuthenticationProtocol()
	{
		return engine.getAuthenticationProtocol();
	}
	public void setAuthenticationProtocol(int _authenticationProtocol) throws TelbeNoException
	{
		try
		{
			engine.setAuthenticationProtocol(_authenticationProtocol);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The community name used to identify a group of managed devices in SNMP v1 and v2c.
	 */
	public String getCommunity()
	{
		return engine.getCommunity();
	}
	public void setCommunity(String _community) throws TelbeNoException
	{
		try
		{
			engine.setCommunity(_community);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The protocol used to encrypt SNMP v3 messages sent to a server.
	 */
	public int getEncryptionAlgorithm()
	{
		return engine.getEncryptionAlgorithm();
	}
	public void setEncryptionAlgorithm(int _encryptionAlgorithm) throws TelbeNoException
	{
		try
		{
			engine.setEncryptionAlgorithm(_encryptionAlgorithm);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The password used to encrypt SNMP v3 messages sent to a server.
	 */
	public String getEncryptionPassword()
	{
		return engine.getEncryptionPassword();
	}
	public void setEncryptionPassword(String _encryptionPassword) throws TelbeNoException
	{
		try
		{
			engine.setEncryptionPassword(_encryptionPassword);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * A description of the error, if any.
	 */
	public String getErrorDescription()
	{
		return engine.getErrorDescription();
	}

	/**
	 * An index into the object list, indicating which object caused the error.
	 */
	public int getErrorIndex()
	{
		return engine.getErrorIndex();
	}

	/**
	 * An error status encapsulating any error from the most recent SNMP operation.
	 */
	public int getErrorStatus()
	{
		return engine.getErrorStatus();
	}

	/**
	 * Specifies the local authoritative engine ID.
	 */
	public byte[] getLocalEngineId()
	{
		return engine.getLocalEngineId();
	}
	public void setLocalEngineId(byte[] _localEngineId) throws TelbeNoException
	{
		try
		{
			// Hands the engine a copy, so later changes to the caller's array do not reach it.
			// Null is passed through as null.
			engine.setLocalEngineId(_localEngineId != null ? _localEngineId.clone() : null);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The address of the local host network interface from which messages should be sent.
	 */
	public String getLocalHost()
	{
		return engine.getLocalHost();
	}
	public void setLocalHost(String _localHost) throws TelbeNoException
	{
		try
		{
			engine.setLocalHost(_localHost);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The port number from which messages should be sent. Defaults to 0.
	 */
	public int getLocalPort()
	{
		return engine.getLocalPort();
	}
	public void setLocalPort(int _localPort) throws TelbeNoException
	{
		try
		{
			engine.setLocalPort(_localPort);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * A list of SNMPObjects representing the list of objects to be retrieved, set, or trapped, depending on the operation requested.
	 *
	 * The lists of objects can be manipulated by the methods of SNMPObjectList.
	 */
	public SNMPObjectList getObjects()
	{
		return new SNMPObjectList(engine.getObjects(), false);
	}

	/**
	 * Specifies the number of times the remote engine has rebooted.
	 */
	public int getRemoteEngineBoots()
	{
		return engine.getRemoteEngineBoots();
	}
	public void setRemoteEngineBoots(int _remoteEngineBoots) throws TelbeNoException
	{
		try
		{
			engine.setRemoteEngineBoots(_remoteEngineBoots);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Specifies the remote authoritative engine ID.
	 */
	public byte[] getRemoteEngineId()
	{
		return engine.getRemoteEngineId();
	}
	public void setRemoteEngineId(byte[] _remoteEngineId) throws TelbeNoException
	{
		try
		{
			engine.setRemoteEngineId(_remoteEngineId != null ? _remoteEngineId.clone() : null);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Specifies the remote engine time.
	 */
	public int getRemoteEngineTime()
	{
		return engine.getRemoteEngineTime();
	}
	public void setRemoteEngineTime(int _remoteEngineTime) throws TelbeNoException
	{
		try
		{
			engine.setRemoteEngineTime(_remoteEngineTime);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The address of the remote host.
	 */
	public String getRemoteHost()
	{
		return engine.getRemoteHost();
	}
	public void setRemoteHost(String _remoteHost) throws TelbeNoException
	{
		try
		{
			engine.setRemoteHost(_remoteHost);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The remote port; defaults to 161.
	 */
	public int getRemotePort()
	{
		return engine.getRemotePort();
	}
	public void setRemotePort(int _remotePort) throws TelbeNoException
	{
		try
		{
			engine.setRemotePort(_remotePort);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * An id for the current request.
	 */
	public int getRequestId()
	{
		return engine.getRequestId();
	}
	public void setRequestId(int _requestId) throws TelbeNoException
	{
		try
		{
			// The int request id is widened to long for the engine setter, so negative ids keep
			// their sign.
			engine.setRequestId((long)_requestId);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The version of SNMP used to send messages.
	 */
	public int getSNMPVersion()
	{
		return engine.getSNMPVersion();
	}
	public void setSNMPVersion(int _SNMPVersion) throws TelbeNoException
	{
		try
		{
			engine.setSNMPVersion(_SNMPVersion);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The server certificate to accept during the TLS handshake.
	 */
	public Certificate getSSLAcceptServerCert()
	{
		CertificateRecord obj = engine.getSSLAcceptServerCert();
		// A null certificate from the engine is returned as null rather than wrapped.
		return (obj != null ? new Certificate(obj) : null);
	}
	public void setSSLAcceptServerCert(Certificate _cert) throws TelbeNoException
	{
		try
		{
			// Null clears the accepted server certificate; otherwise only the wrapped CertificateRecord is
			// passed on.
			engine.setSSLAcceptServerCert(_cert != null ? _cert.getRecord() : null);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Whether the connecting clients must be authenticated.
	 */
	public boolean isSSLAuthenticateClients()
	{
		return engine.isSSLAuthenticateClients();
	}
	public void setSSLAuthenticateClients(boolean _SSLAuthenticateClients) throws TelbeNoException
	{
		try
		{
			engine.setSSLAuthenticateClients(_SSLAuthenticateClients);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The certificate to be used during the SSL/TLS handshake.
	 */
	public Certificate getSSLCert()
	{
		CertificateRecord obj = engine.getSSLCert();
		return (obj != null ? new Certificate(obj) : null);
	}
	public void setSSLCert(Certificate _cert) throws TelbeNoException
	{
		try
		{
			engine.setSSLCert(_cert != null ? _cert.getRecord() : null);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Whether TLS/SSL is enabled.
	 */
	public boolean isSSLEnabled()
	{
		return engine.isSSLEnabled();
	}
	public void setSSLEnabled(boolean _SSLEnabled) throws TelbeNoException
	{
		try
		{
			engine.setSSLEnabled(_SSLEnabled);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The certificate received from the server during the handshake process.
	 */
	public Certificate getSSLServerCert()
	{
		CertificateRecord obj = engine.getSSLServerCert();
		return (obj != null ? new Certificate(obj) : null);
	}

	/**
	 * Stores variables and their values from a walk action
	 */
	public boolean isStoreWalkObjects()
	{
		return engine.isStoreWalkObjects();
	}
	public void setStoreWalkObjects(boolean _storeWalkObjects) throws TelbeNoException
	{
		try
		{
			engine.setStoreWalkObjects(_storeWalkObjects);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * A timeout for the process.
	 */
	public int getTimeout()
	{
		return engine.getTimeout();
	}
	public void setTimeout(int _timeout) throws TelbeNoException
	{
		try
		{
			engine.setTimeout(_timeout);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * The user name used to perform SNMP v3 authentication with a server.
	 */
	public String getUser()
	{
		return engine.getUser();
	}
	public void setUser(String _user) throws TelbeNoException
	{
		try
		{
			engine.setUser(_user);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * A limit on how many variables get stored from a walk.
	 */
	public int getWalkLimit()
	{
		return engine.getWalkLimit();
	}
	public void setWalkLimit(int _walkLimit) throws TelbeNoException
	{
		try
		{
			engine.setWalkLimit(_walkLimit);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Stores only len bytes starting at offset, taken from bytes via OidUtil.copyRange.
	 */
	public void setLocalEngineId(byte[] bytes, int offset, int len) throws TelbeNoException
	{		try
		{
			engine.setLocalEngineId(OidUtil.copyRange(bytes, offset, len));
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	public void setLocalEngineId(String localEngineId) throws TelbeNoException
	{		try
		{
			// The string is converted with the engine's encoding as it is at call time, so
			// changing the encoding afterwards does not re-convert a stored id.
			engine.setLocalEngineId(OidUtil.toBytes(localEngineId, engine.getEncoding()));
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}

	public void setRemoteEngineId(byte[] bytes, int offset, int len) throws TelbeNoException
	{		try
		{
			engine.setRemoteEngineId(OidUtil.copyRange(bytes, offset, len));
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	public void setRemoteEngineId(String remoteEngineId) throws TelbeNoException
	{		try
		{
			engine.setRemoteEngineId(OidUtil.toBytes(remoteEngineId, engine.getEncoding()));
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Stays null until set; also set by the constructor argument and by getRuntimeLicense's
	 * lookup.
	 */
	private String runtimeLicense;

	/**
	 * TelteTix SNMP Runtime License.
	 */
	public String getRuntimeLicense()
	{
		// A non-empty stored key is returned as is and skips the machine-key lookup.
		if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) return this.runtimeLicense;
		try {
			// Any exception from the lookup is swallowed, leaving the field unchanged.
			this.runtimeLicense = LicenseChecker.checkMachineKey(66, Snmptcpmgr.class, new int[1]);
		} catch (Exception e) { }
		// Never returns null; a missing key comes back as "".
		return this.runtimeLicense == null ? "" : this.runtimeLicense;
	}
	/**
	 * TelteTix SNMP Runtime License.
	 */
	public void setRuntimeLicense(String key)
	{
		// Null and "" are ignored and keep the previous key. For example, after
		// setRuntimeLicense("abc"), setRuntimeLicense("") still leaves "abc".
		if (key != null && key.length() > 0) this.runtimeLicense = key;
		// "-" is first stored by the line above and then replaced with null here, so the next
		// getRuntimeLicense call falls back to the machine-key lookup.
		if ("-".equals(key))
		{
			this.runtimeLicense = null;  // "-" clears the license
		}
	}
	/**
	 * This is set only after checkRuntimeKey returns normally, so a failing check is retried on
	 * the next call. Once set, later changes to runtimeLicense are not checked again. The field is
	 * not transient, so it survives serialization.
	 */
	private boolean runtimeKeyChecked = false;


	/**
	 * Returns a value for the named configuration setting or performs an action.
	 */
	public String config(String configurationString) throws TelbeNoException
	{
		try
		{
			// Every method that acts on the engine runs the runtime key check on its first call,
			// before doing any work.
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			// "NodeID" is matched case-insensitively and answered from LicenseBase without going
			// to the engine, but only after the key check above has passed.
			if ("NodeID".equalsIgnoreCase(configurationString))
			{
				return LicenseBase.LIC_GETNODEID();
			}
			return engine.config(configurationString);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method is used to discover the SNMP engine ID of a server.
	 */
	public void discover() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.discover();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method processes events from the networking sub-system.
	 */
	public void doEvents() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.doEvents();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method hashes the provided passwords.
	 */
	public void hashPasswords() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.hashPasswords();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method interrupts the current operation.
	 */
	public void interrupt() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.interrupt();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method resets the component.
	 */
	public void reset() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.reset();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method sends a Get Bulk request for the objects in Objects.
	 */
	public void sendGetBulkRequest(int nonRepeaters, int maxReps) throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.sendGetBulkRequest(nonRepeaters, maxReps);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method sends a Get Next request for the objects in Objects.
	 */
	public void sendGetNextRequest() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.sendGetNextRequest();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method sends a Get request for the objects in Objects.
	 */
	public void sendGetRequest() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.sendGetRequest();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method sends an Inform request for the objects in Objects.
	 */
	public void sendInformRequest() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.sendInformRequest();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method sends a Set request for the objects in Objects.
	 */
	public void sendSetRequest() throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.sendSetRequest();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * Returns the local value of the specified object.
	 */
	public String value(String name) throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			return engine.value(name);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method performs a walk (i.e., a repeated get operation) beginning with oid.
	 */
	public void walk(String oid) throws TelbeNoException
	{
		try
		{
			if (!runtimeKeyChecked)
			{
			LicenseChecker.checkRuntimeKey(66, Snmptcpmgr.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.walk(oid);
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}


	/**
	 * This method disposes of the component's engine.
	 */
	public void dispose() throws TelbeNoException
	{
		try
		{
			// Null-safe, so dispose can run on a component whose engine was never created. It may
			// be called more than once, including from finalize.
			if (engine != null) engine.dispose();
		}
		catch (EccRuntimeException ex)
		{
			throw new TelbeNoException(ex);
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			 // super.finalize still runs if dispose throws, because it is in the finally block.
			 dispose();
		}
		finally
		{
			super.finalize();
		}
	}


	/**
	 * This event fires if there is an error with a received packet.
	 */
	public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report)
	{
		// With no listener nothing is fired and the out-parameter arrays are left as the engine
		// passed them.
		if (eventListener != null)
		{
			SnmptcpmgrBadPacketEvent e = new SnmptcpmgrBadPacketEvent(this);
			e.packet = packet;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			e.errorCode = errorCode;
			e.errorDescription = errorDescription;
			// report is an in/out value. Element 0 seeds the event, and whatever the listener
			// leaves in e.report is copied back.
			e.report = report[0];
			try
			{
				// A Throwable from the listener does not reach the engine's caller directly. It is
				// wrapped with code -1, sent to the listener's error handler, and then given to
				// engine.reportError.
				eventListener.badPacket(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				// If error() itself throws, that exception leaves this method. reportError is then
				// skipped, and so is the write-back of the in/out value.
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			// This runs even when the listener threw, so any value it set before throwing is still
			// returned to the engine.
			report[0] = e.report;
		}
	}

	/**
	 * This event fires when a connection completes (successfully or not).
	 */
	public void fireConnected(String remoteAddress, int remotePort, int statusCode, String description)
	{
		if (eventListener != null)
		{
			SnmptcpmgrConnectedEvent e = new SnmptcpmgrConnectedEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.statusCode = statusCode;
			e.description = description;
			try
			{
				// Same failure routing as badPacket: a listener Throwable goes to error() and then
				// to engine.reportError.
				eventListener.connected(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * This event fires to give status on the current state of the connection.
	 */
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
	{
		if (eventListener != null)
		{
			SnmptcpmgrConnectionStatusEvent e = new SnmptcpmgrConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
			try
			{
				eventListener.connectionStatus(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * This event fires after the connection is closed.
	 */
	public void fireDisconnected(String remoteAddress, int remotePort, int statusCode, String description)
	{
		if (eventListener != null)
		{
			SnmptcpmgrDisconnectedEvent e = new SnmptcpmgrDisconnectedEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.statusCode = statusCode;
			e.description = description;
			try
			{
				eventListener.disconnected(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * This event is fired when an SNMPv3 client tries to discover the engine ID.
	 */
	public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond)
	{
		if (eventListener != null)
		{
			SnmptcpmgrDiscoveryRequestEvent e = new SnmptcpmgrDiscoveryRequestEvent(this);
			e.engineId = engineId;
			e.engineBoots = engineBoots;
			e.engineTime = engineTime;
			e.user = user;
			e.securityLevel = securityLevel;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			// respond is in/out. The listener can change e.respond, and the final value is written
			// back to respond[0] even after a listener failure.
			e.respond = respond[0];
			try
			{
				eventListener.discoveryRequest(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			respond[0] = e.respond;
		}
	}

	/**
	 * This event is fired with the engine ID response to a discovery request.
	 */
	public void fireDiscoveryResponse(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort)
	{
		if (eventListener != null)
		{
			SnmptcpmgrDiscoveryResponseEvent e = new SnmptcpmgrDiscoveryResponseEvent(this);
			e.engineId = engineId;
			e.engineBoots = engineBoots;
			e.engineTime = engineTime;
			e.user = user;
			e.securityLevel = securityLevel;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			try
			{
				eventListener.discoveryResponse(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Information about errors.
	 */
	public void fireError(int errorCode, String description)
	{
		if (eventListener != null)
		{
			SnmptcpmgrErrorEvent e = new SnmptcpmgrErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try
			{
				// A failure in the error handler is passed only to engine.reportError. It is not
				// sent back into error(), which would re-enter the handler that just failed.
				eventListener.error(e);
			}
			catch (Throwable t)
			{
				// Code -1 marks a failure in application code rather than a protocol error.
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Fired before creating a hashed password.
	 */
	public void fireHashPassword(String password, int algorithm, String[] hash)
	{
		if (eventListener != null)
		{
			SnmptcpmgrHashPasswordEvent e = new SnmptcpmgrHashPasswordEvent(this);
			e.password = password;
			e.authAlgorithm = algorithm;
			// hash is in/out. The listener may supply the hash in e.hash, and that value is
			// written back to hash[0] for the engine.
			e.hash = hash[0];
			try
			{
				eventListener.hashPassword(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			hash[0] = e.hash;
		}
	}

	/**
	 * This event is fired when an SNMP InformRequest PDU is received.
	 */
	public void fireInformRequest(int requestId, int version, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond)
	{
		if (eventListener != null)
		{
			SnmptcpmgrInformRequestEvent e = new SnmptcpmgrInformRequestEvent(this);
			e.requestId = requestId;
			e.SNMPVersion = version;
			e.community = community;
			e.user = user;
			e.securityLevel = securityLevel;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			// errorIndex, errorStatus and respond are in/out. Each is read from element 0 and
			// copied back after the listener returns or fails. errorDescription is input only, so
			// changes to it are not returned.
			e.errorIndex = errorIndex[0];
			e.errorStatus = errorStatus[0];
			e.errorDescription = errorDescription;
			e.respond = respond[0];
			try
			{
				eventListener.informRequest(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			errorIndex[0] = e.errorIndex;
			errorStatus[0] = e.errorStatus;
			respond[0] = e.respond;
		}
	}

	/**
	 * This event fires when SNMP traffic occurs.
	 */
	public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort)
	{
		if (eventListener != null)
		{
			SnmptcpmgrPacketTraceEvent e = new SnmptcpmgrPacketTraceEvent(this);
			e.packet = packet;
			e.direction = direction;
			e.packetAddress = packetAddress;
			e.packetPort = packetPort;
			try
			{
				eventListener.packetTrace(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Fired when the component is ready to send.
	 */
	public void fireReadyToSend()
	{
		if (eventListener != null)
		{
			SnmptcpmgrReadyToSendEvent e = new SnmptcpmgrReadyToSendEvent(this);
			try
			{
				eventListener.readyToSend(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * This event is fired when an SNMP Report PDU is received.
	 */
	public void fireReport(int requestId, int version, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription)
	{
		if (eventListener != null)
		{
			SnmptcpmgrReportEvent e = new SnmptcpmgrReportEvent(this);
			e.requestId = requestId;
			e.SNMPVersion = version;
			e.community = community;
			e.user = user;
			e.securityLevel = securityLevel;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			e.errorIndex = errorIndex;
			e.errorStatus = errorStatus;
			e.errorDescription = errorDescription;
			try
			{
				eventListener.report(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * This event is fired when an SNMP Response PDU is received.
	 */
	public void fireResponse(int requestId, int version, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription)
	{
		if (eventListener != null)
		{
			SnmptcpmgrResponseEvent e = new SnmptcpmgrResponseEvent(this);
			e.requestId = requestId;
			e.SNMPVersion = version;
			e.community = community;
			e.user = user;
			e.securityLevel = securityLevel;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			e.errorIndex = errorIndex;
			e.errorStatus = errorStatus;
			e.errorDescription = errorDescription;
			try
			{
				eventListener.response(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Fired to request authentication of a connecting client.
	 */
	public void fireSSLClientAuthentication(String remoteAddress, int remotePort, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
	{
		if (eventListener != null)
		{
			SnmptcpmgrSSLClientAuthenticationEvent e = new SnmptcpmgrSSLClientAuthenticationEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.certEncoded = certEncoded;
			e.certSubject = certSubject;
			e.certIssuer = certIssuer;
			e.status = status;
			// accept is in/out. The listener's final e.accept is written back to accept[0], and
			// that value is what the engine receives.
			e.accept = accept[0];
			try
			{
				eventListener.SSLClientAuthentication(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * Fired to request authentication of the server.
	 */
	public void fireSSLServerAuthentication(String remoteAddress, int remotePort, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
	{
		if (eventListener != null)
		{
			SnmptcpmgrSSLServerAuthenticationEvent e = new SnmptcpmgrSSLServerAuthenticationEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.certEncoded = certEncoded;
			e.certSubject = certSubject;
			e.certIssuer = certIssuer;
			e.status = status;
			// Same in/out rule as client authentication. Whatever the listener leaves in e.accept
			// is copied back to accept[0].
			e.accept = accept[0];
			try
			{
				eventListener.SSLServerAuthentication(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * Shows the progress of the secure connection.
	 */
	public void fireSSLStatus(String remoteAddress, int remotePort, String message)
	{
		if (eventListener != null)
		{
			SnmptcpmgrSSLStatusEvent e = new SnmptcpmgrSSLStatusEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.message = message;
			try
			{
				eventListener.SSLStatus(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * This event is fired when an SNMP Trap PDU is received.
	 */
	public void fireTrap(int requestId, int version, String community, String user, int securityLevel, String trapOID, long timeStamp, String sourceAddress, int sourcePort)
	{
		if (eventListener != null)
		{
			SnmptcpmgrTrapEvent e = new SnmptcpmgrTrapEvent(this);
			e.requestId = requestId;
			e.SNMPVersion = version;
			e.community = community;
			e.user = user;
			e.securityLevel = securityLevel;
			e.trapOID = trapOID;
			// timeStamp is a long, unlike the other numeric event fields, which are ints.
			e.timeStamp = timeStamp;
			e.sourceAddress = sourceAddress;
			e.sourcePort = sourcePort;
			try
			{
				eventListener.trap(e);
			}
			catch (Throwable t)
			{
				EccRuntimeException ex = new EccRuntimeException(t, -1, "External application error: " + t.getMessage());

				SnmptcpmgrErrorEvent errorEvent = new SnmptcpmgrErrorEvent(this);
				errorEvent.errorCode = ex.getCode();
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Only one listener is held, and adding one replaces any previous listener.
	 */
	public synchronized void addSnmptcpmgrEventListener(SnmptcpmgrEventListener l) throws TooManyListenersException
	{
		eventListener = l;
		return;
	}

	public synchronized void removeSnmptcpmgrEventListener(SnmptcpmgrEventListener l)
	{
		if (eventListener == l)
			eventListener = null;
	}
}
