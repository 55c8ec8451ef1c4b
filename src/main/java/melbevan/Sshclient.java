/*
 * Exposes an SSH client component whose properties and operations all forward to one SshCore
 * instance, rethrowing any SshCoreException as MelbeVanException. The constructor builds the core
 * with a shared lock object and raises its initializing flag while it loads default settings, then
 * lowers it. Operation methods first run a runtime-license check; success is cached in
 * licenseChecked, so the check repeats only until it passes. Property accessors skip this check.
 * The core reports activity back through the fire* methods, which fill event objects, pass them to
 * the single registered listener, send listener failures to the error callback and to the core,
 * and copy back any fields the listener may change.
 */
package melbevan;

import FenlaVik.CertificateData;
import FenlaVik.FirewallSettings;
import FenlaVik.SshCore;
import FenlaVik.SshCoreException;
import FenlaVik.SshComponent;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Serializable, but the listener field is transient, so a deserialized instance delivers no events
 * until a listener is added again.
 */
public class Sshclient implements SshComponent, Serializable {

	/**
	 * Transient, so it is not written when the component is serialized.
	 */
	private transient String unusedText = null;

	/**
	 * The text comes from AboutPropertyEditor, not from any field of this instance.
	 */
	public String getAbout() { return AboutPropertyEditor.getAboutText(); }
	/**
	 * The argument is discarded, so getAbout keeps returning the same text whatever is set here.
	 */
	public void setAbout(String about) { }

/**
 * Authentication mode codes passed to setSSHAuthMode and returned by getSSHAuthMode; the
 * constructor installs amPassword (2) as the default.
 */
public static final int amNone = 0;
public static final int amMultiFactor = 1;
public static final int amPassword = 2;
public static final int amPublicKey = 3;
public static final int amKeyboardInteractive = 4;
public static final int amGSSAPIWithMic = 5;
public static final int amCustom = 6;


	/**
	 * Holds all connection state and does all the work; every accessor and operation below reads
	 * or writes through it.
	 */
	private SshCore core;
	/**
	 * Handed to the core at construction so both share one monitor; this class never synchronizes
	 * on it itself.
	 */
	private Object lock;
	/**
	 * Single listener slot; the fire methods do nothing while it is null, so events raised before
	 * a listener is added are not queued.
	 */
	private transient SshclientEventListener eventListener;


	/**
	 * May be null or empty; getRuntimeLicense fills it lazily, and the license checks pass its raw
	 * value, not the lazily resolved one.
	 */
	private String runtimeLicense;
	/**
	 * Turns true only after checkRuntimeKey returns without throwing, so a failed check is
	 * attempted again on the next operation call.
	 */
	private boolean licenseChecked;

	public Sshclient() {
		// A null license defers the choice to getRuntimeLicense, which then looks up a machine
		// key.
		this(null);
	}
	public Sshclient(String runtimeLicense) {
		eventListener = null;
		core = null;
		lock = null;
		this.runtimeLicense = runtimeLicense;
		try {
			// Created before the core because the core's constructor takes it.
			lock = new Object();
			core = new SshCore(this, lock);
			// The flag stays raised while the defaults below are applied and is lowered after the
			// try block, whether or not a setter threw.
			core.initializing = true;
			//set the default value, based on whether we think we are running GUI (AWT or Swing) or not.
			if (core.shouldDetectGui()) {
				// Only runs when the core asks for GUI detection; Beans.isGuiAvailable reports
				// whether the JVM treats a GUI as available.
				core.setGuiMode(java.beans.Beans.isGuiAvailable());
			}
			
			/*_- properties-  -_*/
	        core.setLocalPort(0);
			// Password authentication is the default, i.e. mode 2 from the constants above.
			core.setSSHAuthMode(amPassword);
	        core.setSSHCompressionAlgorithms("none,zlib");
	        // Algorithm properties are single comma-separated strings, in the same format their
	        // getters return and their setters accept.
	        core.setSSHEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc," +
	        "aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
	        // Host, user and password start as empty strings rather than null.
	        core.setSSHHost("");
	        core.setSSHKeyExchangeAlgorithms("diffie-hellman-group14-sha1," +
	        "diffie-hellman-group1-sha1," +
	        "diffie-hellman-group-exchange-sha256," +
	        "diffie-hellman-group-exchange-sha1");
	        core.setSSHMacAlgorithms("hmac-sha1,hmac-md5,hmac-sha2-256,hmac-sha2-512,hmac-ripemd160,hmac-sha1-96,hmac-md5-96,hmac-sha2-256-96,hmac-sha2-512-96,hmac-ripemd160-96");
	        core.setSSHPassword("");
	        // 22 is the standard SSH port.
	        core.setSSHPort(22);
	        core.setSSHPublicKeyAlgorithms("ssh-rsa,ssh-dss,x509v3-sign-rsa,x509v3-sign-dss,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521");
	        core.setSSHUser("");
	        // Units of this value are decided by the core.
	        core.setTimeout(60);
 
		}
		catch (SshCoreException coreEx) {}
		core.initializing = false;
	}



/* properties */


	public SSHChannelMap getChannels() {
		// Each call wraps the core's channel collection in a new SSHChannelMap instance.
		return new SSHChannelMap(core.getChannels(), true);
	}

	public boolean isConnected()  {
		// Property accessors go straight to the core with no license check, unlike the operation
		// methods below.
		return core.isConnected();
	}

	public void setConnected(boolean connected) throws MelbeVanException 
	{
		try {
			// Whether true connects and false disconnects, and which events are raised, is decided
			// by the core; failures surface as MelbeVanException.
			core.setConnected(connected);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public Firewall getFirewall() {
		// Null from the core means no firewall is set, and the getter then returns null rather
		// than an empty wrapper.
		FirewallSettings firewall = core.getFirewall();
		return firewall != null ? new Firewall(firewall) : null;
	}
			
	
	public void setFirewall(Firewall firewall) throws MelbeVanException
	{
		try {
			// The public Firewall is converted to the core's FirewallSettings; passing null hands
			// null to the core.
			core.setFirewall( (firewall != null) ? firewall.toFirewallSettings() : null);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getLocalHost()  {
		return core.getLocalHost();
	}

	public void setLocalHost(String host) throws MelbeVanException 
	{
		try {
			core.setLocalHost(host);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public int getLocalPort()  {
		return core.getLocalPort();
	}

	public void setLocalPort(int port) throws MelbeVanException 
	{
		try {
			core.setLocalPort(port);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public Certificate getSSHAcceptServerHostKey() {
		// Certificates follow the firewall pattern: the core's CertificateData is wrapped in a new
		// Certificate, and null passes through both ways.
		CertificateData cert = core.getSSHAcceptServerHostKey();
		return (cert != null) ? new Certificate(cert) : null;
	}

	public void setSSHAcceptServerHostKey(Certificate sshAcceptServerHostKey) throws MelbeVanException 
	{
		try {
			// The core receives the wrapper's underlying CertificateData from getImpl, not the
			// Certificate object.
			core.setSSHAcceptServerHostKey( (sshAcceptServerHostKey != null) ? sshAcceptServerHostKey.getImpl() : null );
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public int getSSHAuthMode()  {
		return core.getSSHAuthMode();
	}

	/**
	 * Expects one of the am* codes; any range check on other values happens in the core.
	 */
	public void setSSHAuthMode(int sshAuthMode) throws MelbeVanException 
	{
		try {
			core.setSSHAuthMode(sshAuthMode);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public Certificate getSSHCert() {
		CertificateData cert = core.getSSHCert();
		return cert != null ? new Certificate(cert) : null;
	}

	public void setSSHCert(Certificate sshCert) throws MelbeVanException 
	{
		try {
			// Null passes through to the core unchanged instead of throwing here.
			core.setSSHCert( (sshCert != null) ? sshCert.getImpl() : null);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHCompressionAlgorithms()  {
		return core.getSSHCompressionAlgorithms();
	}

	public void setSSHCompressionAlgorithms(String sshCompressionAlgorithms) throws MelbeVanException 
	{
		try {
			core.setSSHCompressionAlgorithms(sshCompressionAlgorithms);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHEncryptionAlgorithms()  {
		return core.getSSHEncryptionAlgorithms();
	}

	public void setSSHEncryptionAlgorithms(String sshEncryptionAlgorithms) throws MelbeVanException 
	{
		try {
			core.setSSHEncryptionAlgorithms(sshEncryptionAlgorithms);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHHost()  {
		return core.getSSHHost();
	}

	public void setSSHHost(String sshHost) throws MelbeVanException 
	{
		try {
			// The host is stored as given; SSHLogon takes its own host and port arguments
			// separately.
			core.setSSHHost(sshHost);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHKeyExchangeAlgorithms()  {
		return core.getSSHKeyExchangeAlgorithms();
	}

	public void setSSHKeyExchangeAlgorithms(String sshKeyExchangeAlgorithms) throws MelbeVanException 
	{
		try {
			core.setSSHKeyExchangeAlgorithms(sshKeyExchangeAlgorithms);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHMacAlgorithms()  {
		return core.getSSHMacAlgorithms();
	}

	public void setSSHMacAlgorithms(String sshMacAlgorithms) throws MelbeVanException 
	{
		try {
			core.setSSHMacAlgorithms(sshMacAlgorithms);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHPassword()  {
		return core.getSSHPassword();
	}

	public void setSSHPassword(String sshPassword) throws MelbeVanException 
	{
		try {
			// The password is held by the core and returned unchanged by getSSHPassword.
			core.setSSHPassword(sshPassword);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public int getSSHPort()  {
		return core.getSSHPort();
	}

	public void setSSHPort(int sshPort) throws MelbeVanException 
	{
		try {
			core.setSSHPort(sshPort);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHPublicKeyAlgorithms()  {
		return core.getSSHPublicKeyAlgorithms();
	}

	public void setSSHPublicKeyAlgorithms(String sshPublicKeyAlgorithms) throws MelbeVanException 
	{
		try {
			core.setSSHPublicKeyAlgorithms(sshPublicKeyAlgorithms);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public String getSSHUser()  {
		return core.getSSHUser();
	}

	public void setSSHUser(String sshUser) throws MelbeVanException 
	{
		try {
			core.setSSHUser(sshUser);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}


	public int getTimeout()  {
		return core.getTimeout();
	}

	public void setTimeout(int timeout) throws MelbeVanException 
	{
		try {
			core.setTimeout(timeout);
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}



	/* runtime license */
	public String getRuntimeLicense() {
		// An explicit non-empty license wins; otherwise the machine-key lookup runs and its result
		// is cached in the field.
		if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
		try {
			// The one-element int array is an output slot whose value is never read; any exception
			// from the lookup is ignored.
			runtimeLicense = FenlaVik.LicenseChecker.checkMachineKey(92, Sshclient.class, new int[1]);
		} catch (Exception e) {
		}
		// Never returns null: a failed or empty lookup yields the empty string, e.g. a component
		// built with no license whose lookup throws returns "".
		return (runtimeLicense==null ? "" : runtimeLicense);
	}

	public void setRuntimeLicense(String runtimeLicense) {
		// Null or empty input is ignored and keeps the previous value, so this cannot be used to
		// clear the license.
		if (runtimeLicense != null && runtimeLicense.length() > 0) this.runtimeLicense = runtimeLicense;
		// "-" is first stored by the line above and then cleared here, so the next
		// getRuntimeLicense repeats the machine-key lookup; licenseChecked is not reset, so a
		// check that already passed is not rerun.
		if ("-".equals(runtimeLicense)) this.runtimeLicense = null;
	}

/* methods */

	

	public void closeChannel(String channelId) throws MelbeVanException 
	{
		try {

			// License gate shared by every operation method: the first call checks the raw
			// runtimeLicense field, and an SshCoreException from the check is wrapped like a core
			// error.
			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			core.closeChannel(channelId); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public String config(String configurationString) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// "NodeID", in any letter case, is answered by LicenseBase without reaching the core;
			// every other string goes to core.config, so "nodeid" returns the node ID while
			// "Timeout" is handled by the core.
			if ("NodeID".equalsIgnoreCase(configurationString)) return FenlaVik.LicenseBase.LIC_GETNODEID();
			else return core.config(configurationString); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public byte[] decodePacket(String encodedPacket) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Turning text back into bytes is the core's job; encodePacket goes the opposite way.
			return core.decodePacket(encodedPacket); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void doEvents() throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Runs whatever pending work the core has in the calling thread, which is where the
			// fire methods below may be invoked from.
			core.doEvents(); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public String encodePacket(byte[] plainData) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// The core turns the raw bytes into the string form that decodePacket accepts.
			return core.encodePacket(plainData); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void exchangeKeys() throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// The exchange itself is carried out by the core on its current connection.
			core.exchangeKeys(); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public String getSSHParam(byte[] packet, String field) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Reads a named field of a packet as a string; getSSHParamBytes reads the same kind of
			// field as raw bytes.
			return core.getSSHParam(packet, field); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public byte[] getSSHParamBytes(byte[] packet, String field) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			return core.getSSHParamBytes(packet, field); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public String openChannel(String service) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// The returned string comes from the core; the other channel methods identify channels
			// by a string channelId.
			return core.openChannel(service); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public String openTcpIpChannel(String remoteHost, int remotePort, String originatorIP, int originatorPort) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// The originator address and port are passed to the core alongside the remote target.
			return core.openTcpIpChannel(remoteHost, remotePort, originatorIP, originatorPort); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void openTerminal(String channelId, String modes, int cols, int rows, boolean ptyRequest, String termType) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Size, modes and terminal type go to the core as given; ptyRequest is passed through
			// as a flag.
			core.openTerminal(channelId, modes, cols, rows, ptyRequest, termType); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void reset() throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Whatever state the core restores is defined there; licenseChecked and runtimeLicense
			// in this class are left as they are.
			core.reset(); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void sendChannelData(String channelId, byte[] channelData) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// The byte array is handed to the core as is; whether the core copies it is not
			// determined here.
			core.sendChannelData(channelId, channelData); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void sendSSHPacket(String channelId, int packetType, byte[] payload) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// The packet type is an int chosen by the caller and passed through as is.
			core.sendSSHPacket(channelId, packetType, payload); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public byte[] setSSHParam(byte[] packet, String param, String value) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Returns a byte array from the core rather than changing nothing, so callers should
			// use the returned packet.
			return core.setSSHParam(packet, param, value); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void SSHLogoff() throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Maps to the core's lower-case sshLogoff.
			core.sshLogoff(); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void SSHLogon(String host, int port) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Host and port come from the arguments, not from the SSHHost and SSHPort properties.
			core.sshLogon(host, port); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void startService(String channelId, String service, String arg) throws MelbeVanException 
	{
		try {

			if (!licenseChecked) {
				FenlaVik.LicenseChecker.checkRuntimeKey(92, Sshclient.class, runtimeLicense);
				licenseChecked = true;
			}
			// Service name and argument are passed to the core for the given channel.
			core.startService(channelId, service, arg); }
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}
	

	public void dispose() throws MelbeVanException 
	{
		// No license check here, and a null core is tolerated, so dispose can run from finalize or
		// from a partly built object; repeated calls reach the core each time.
		try {
			if (core != null) {
				core.dispose();
			}
		}
		catch (SshCoreException coreEx) {
			throw new MelbeVanException(coreEx);
		}
	}

	/**
	 * Calls dispose during finalization; the finally makes sure the superclass finalizer runs even
	 * if dispose throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

/* events */


	public void fireConnected( int statusCode, String description )
	{
		// Every fire method follows this shape: nothing happens without a listener, and a
		// Throwable from the listener becomes an SshCoreException with code -1 and an "External
		// application error:" prefix, sent both to the listener's error callback and to
		// core.reportError.
		if (eventListener != null) {
			SshclientConnectedEvent event = new SshclientConnectedEvent(this);
			event.statusCode = statusCode; 
			event.description = description;
			try {
				eventListener.connected(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				// This call is outside any try, so an exception thrown by the error handler
				// propagates to whoever raised the event.
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireConnectionStatus( String connectionEvent, int statusCode, String description )
	{
		if (eventListener != null) {
			SshclientConnectionStatusEvent event = new SshclientConnectionStatusEvent(this);
			event.connectionEvent = connectionEvent; 
			event.statusCode = statusCode; 
			event.description = description;
			try {
				// connectionEvent is a free-form string supplied by the core, passed along with
				// the status code and description.
				eventListener.connectionStatus(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireDisconnected( int statusCode, String description )
	{
		if (eventListener != null) {
			SshclientDisconnectedEvent event = new SshclientDisconnectedEvent(this);
			event.statusCode = statusCode; 
			event.description = description;
			try {
				eventListener.disconnected(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireError( int errorCode, String description )
	{
		if (eventListener != null) {
			SshclientErrorEvent event = new SshclientErrorEvent(this);
			event.errorCode = errorCode; 
			event.description = description;
			try {
				// Errors raised by the error handler itself are not sent back to it, which avoids
				// a loop; they only go to the core.
				eventListener.error(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHChannelClosed( String channelId )
	{
		if (eventListener != null) {
			SshclientSSHChannelClosedEvent event = new SshclientSSHChannelClosedEvent(this);
			event.channelId = channelId;
			try {
				eventListener.SSHChannelClosed(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHChannelData( String channelId, byte[] channelData )
	{
		if (eventListener != null) {
			SshclientSSHChannelDataEvent event = new SshclientSSHChannelDataEvent(this);
			event.channelId = channelId; 
			// The listener receives the same array reference the core supplied.
			event.channelData = channelData;
			try {
				eventListener.SSHChannelData(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHChannelEOF( String channelId )
	{
		if (eventListener != null) {
			SshclientSSHChannelEOFEvent event = new SshclientSSHChannelEOFEvent(this);
			event.channelId = channelId;
			try {
				eventListener.SSHChannelEOF(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHChannelOpened( String channelId )
	{
		if (eventListener != null) {
			SshclientSSHChannelOpenedEvent event = new SshclientSSHChannelOpenedEvent(this);
			event.channelId = channelId;
			try {
				eventListener.SSHChannelOpened(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHChannelOpenRequest( String channelId, String serviceType, byte[] data, boolean[] accept )
	{
		if (eventListener != null) {
			SshclientSSHChannelOpenRequestEvent event = new SshclientSSHChannelOpenRequestEvent(this);
			event.channelId = channelId; 
			event.service = serviceType; 
			event.parameters = data; 
			// Carries the caller's initial decision in; the listener may change event.accept.
			event.accept = accept[0];
			try {
				eventListener.SSHChannelOpenRequest(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
			// Copied back even when the listener threw, so a change made before the failure still
			// counts; e.g. accept[0] false, listener sets true, the caller then reads true.
			accept[0] = event.accept;
			
			
			
		}
	}

	public void fireSSHChannelReadyToSend( String channelId )
	{
		if (eventListener != null) {
			SshclientSSHChannelReadyToSendEvent event = new SshclientSSHChannelReadyToSendEvent(this);
			event.channelId = channelId;
			try {
				eventListener.SSHChannelReadyToSend(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHChannelRequest( String channelId, String requestType, byte[] data, boolean[] reply )
	{
		if (eventListener != null) {
			SshclientSSHChannelRequestEvent event = new SshclientSSHChannelRequestEvent(this);
			event.channelId = channelId; 
			event.requestType = requestType; 
			event.packet = data; 
			event.success = reply[0];
			try {
				eventListener.SSHChannelRequest(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
			reply[0] = event.success;
		}
	}

	/**
	 * Unlike fireSSHChannelRequest, this event carries no reply slot, so nothing is written back.
	 */
	public void fireSSHChannelRequested( String channelId, String requestType, byte[] data )
	{
		if (eventListener != null) {
			SshclientSSHChannelRequestedEvent event = new SshclientSSHChannelRequestedEvent(this);
			event.channelId = channelId; 
			event.requestType = requestType; 
			event.packet = data;
			try {
				eventListener.SSHChannelRequested(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public void fireSSHCustomAuth( String[] data )
	{
		if (eventListener != null) {
			SshclientSSHCustomAuthEvent event = new SshclientSSHCustomAuthEvent(this);
			event.packet = data[0];
			try {
				eventListener.SSHCustomAuth(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
			data[0] = event.packet;
		}
	}

	public void fireSSHKeyboardInteractive( String name, String instructions, String prompt, String[] responseValue, boolean echoResponse )
	{
		if (eventListener != null) {
			SshclientSSHKeyboardInteractiveEvent event = new SshclientSSHKeyboardInteractiveEvent(this);
			event.name = name; 
			event.instructions = instructions; 
			event.prompt = prompt; 
			event.response = responseValue[0]; 
			event.echoResponse = echoResponse;
			try {
				eventListener.SSHKeyboardInteractive(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
			responseValue[0] = event.response;
		}
	}

	public void fireSSHServerAuthentication( byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept )
	{
		if (eventListener != null) {
			SshclientSSHServerAuthenticationEvent event = new SshclientSSHServerAuthenticationEvent(this);
			event.hostKey = hostKey; 
			event.fingerprint = fingerprint; 
			event.keyAlgorithm = keyAlgorithm; 
			event.certSubject = certSubject; 
			event.certIssuer = certIssuer; 
			event.status = status; 
			event.accept = accept[0];
			try {
				eventListener.SSHServerAuthentication(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
			accept[0] = event.accept;
		}
	}

	public void fireSSHStatus( String message )
	{
		if (eventListener != null) {
			SshclientSSHStatusEvent event = new SshclientSSHStatusEvent(this);
			// Status messages are informational strings passed to the listener unchanged.
			event.message = message;
			try {
				eventListener.SSHStatus(event);
			} catch (Throwable e) {
				SshCoreException coreEx = new SshCoreException(e, -1, "External application error: " + e.getMessage());
				SshclientErrorEvent errEvent = new SshclientErrorEvent(this);
				errEvent.errorCode = coreEx.getCode();
				errEvent.description = coreEx.getMessage();
				eventListener.error(errEvent);
				core.reportError(coreEx);
			}
		}
	}

	public synchronized void addSshclientEventListener(SshclientEventListener listener)
	throws TooManyListenersException {
		// Only one listener is held; adding a second replaces the first.
		eventListener = listener;
	}

	public synchronized void removeSshclientEventListener(SshclientEventListener listener) {
		// Clears the slot only when the same listener reference is passed; any other argument
		// leaves the current listener in place.
		if (eventListener == listener)
			eventListener = null;
	}

}
