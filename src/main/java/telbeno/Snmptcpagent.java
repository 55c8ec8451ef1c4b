/*
 * Wraps a TCP SNMP agent engine as a serializable JavaBean. The constructor builds a TcpAgentCore
 * with this object as its callback target, then applies defaults: TCP transport, an empty local
 * engine ID, port 161, SNMP v2c and no client authentication. Property accessors pass straight to
 * the engine, converting byte arrays and certificate records at the boundary. Operation methods
 * first run a runtime key check, shared through the runtimeKeyChecked flag, then call the engine.
 * The engine reports activity through the fire methods, which fill an event object, hand it to the
 * single registered listener, and copy listener-edited fields back into the engine's one-element
 * arrays.
 */
package telbeno;

import SyveLin.CertificateRecord;
import SyveLin.TcpAgentCore;
import SyveLin.SnmpComponent;
import SyveLin.LicenseBase;
import SyveLin.OidUtil;
import SyveLin.EccRuntimeException;
import SyveLin.LicenseChecker;

import java.io.Serializable;

/**
 * JavaBean front for TcpAgentCore. Property accessors delegate to the engine, and the engine calls
 * back through the SnmpComponent fire* methods. Engine failures (EccRuntimeException) reach
 * callers wrapped in TelbeNoException, except from the constructor, which never reports them.
 */
public class Snmptcpagent implements SnmpComponent, Serializable {
    /**
     * Marked transient, so serialization leaves it out and it is null again after deserialization.
     */
    private transient String unusedText = null;

    /**
     * Values for setSNMPVersion and getSNMPVersion; the constructor selects snmpverV2c, which is
     * 2.
     */
    public final static int
        snmpverV1 = 1,
        snmpverV2c = 2,
        snmpverV3 = 3;

    /**
     * Assigned once in the constructor and never replaced. The engine receives this object as its
     * SnmpComponent, which is how the fire methods below get called.
     */
    private TcpAgentCore engine = null;
    /**
     * Handed to the engine at construction; this class never synchronizes on it itself. An
     * Object[0] keeps the field serializable, since arrays implement Serializable and a plain
     * Object does not.
     */
    private Object engineLock = null;

    /**
     * Holds at most one listener. Because it is transient, a deserialized bean has no listener
     * until one is added again. Every fire method does nothing while this is null.
     */
    private transient SnmptcpagentEventListener eventListener = null;

  /**
   * Key passed to LicenseChecker.checkRuntimeKey by the first operation call. A null or empty
   * value makes getRuntimeLicense try to obtain one from checkMachineKey.
   */
  private String runtimeLicense = null;
  /**
   * Set after the first successful checkRuntimeKey so that later operations skip the check.
   * Changing the key through setRuntimeLicense does not reset it.
   */
  private boolean runtimeKeyChecked = false;
  /**
   * Text comes from AboutPropertyEditor, and setAbout ignores its argument, so the property cannot
   * be changed through the bean.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String s) { /* NOOP */ }



    /** snmptcpagent 
    [javabean]
    Description: Component is constructed using this constructor. 
    Syntax: public Snmptcpagent(String pRuntimeLicense)
    [/javabean]
    */ 
    public Snmptcpagent() {
        // Passes a null key, so runtimeLicense stays null until setRuntimeLicense or
        // getRuntimeLicense fills it.
        this(null);
    }

    /**
     * Stores the key first, then applies the defaults in a fixed order: transport, engine ID,
     * port, version and client authentication.
     */
    public Snmptcpagent(String pRuntimeLicense) {    
        this.runtimeLicense = pRuntimeLicense;
        try {
            // Created before the engine because TcpAgentCore takes it as a constructor argument.
            engineLock = new Object[0];
            engine = new TcpAgentCore(this, engineLock);
            // The flag is raised around the default setters below and lowered afterwards. This
            // happens even if one of them throws, because the reset sits outside the try block.
            engine.initializing = true;
            // The GUI availability reported by java.beans.Beans is passed on only when the engine
            // asks for it.
            if (engine.isGuiCheckRequired()) {
                engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
            }
            // The transport is chosen through the same name=value config string that the public
            // config method forwards to the engine.
            engine.config("Transport=TCP");
            // Empty engine ID, matching the '' default documented on getLocalEngineId.
            engine.setLocalEngineId(
                (new byte[]{})
                );
            // 161 is the standard SNMP agent port.
            engine.setLocalPort(161);
            engine.setSNMPVersion(
                snmpverV2c
                );
            engine.setSSLAuthenticateClients(
                false
                );
        }
        catch (EccRuntimeException err) {}
        // Guarded because a failure inside the TcpAgentCore constructor leaves engine null.
        if (engine != null)
            engine.initializing = false;
    }



    /** snmptcpagent 
    [javabean]
    Description: If this property is set to true, the Agent will accept data. 
    [/javabean]
    */
    public boolean isAcceptData() {
        // Property reads and writes make no runtime key check, unlike the operation methods
        // further down.
        return engine.isAcceptData();
    }
    public void setAcceptData(boolean pAcceptData) throws TelbeNoException    
    {
        try {
            engine.setAcceptData(pAcceptData);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: If this property is set to true, the agent is open and active. 
    [/javabean]
    */
    public boolean isActive() {
        return engine.isActive();
    }
    public void setActive(boolean pActive) throws TelbeNoException    
    {
        try {
            // Activation is a plain property write with no key check, so an agent can be started
            // before any operation method has run the check.
            engine.setActive(pActive);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The SNMPv3 agent's local EngineID.
[default: ''] 
    [/javabean]
    */
    public byte[] getLocalEngineId() {
        // The setters clone the array, but this getter returns whatever the engine hands back
        // without copying it here.
        return engine.getLocalEngineId();
    }
    public void setLocalEngineId(byte[] pLocalEngineId) throws TelbeNoException    
    {
        try {
            // The clone keeps later changes to the caller's array from reaching the engine. Null
            // is passed through unchanged.
            engine.setLocalEngineId((pLocalEngineId != null) ? pLocalEngineId.clone() : null);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The name or IP address of the local interface on which the agent listens.
    [/javabean]
    */
    public String getLocalHost() {
        return engine.getLocalHost();
    }
    public void setLocalHost(String pLocalHost) throws TelbeNoException    
    {
        try {
            engine.setLocalHost(pLocalHost);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The port on which the agent listens for traffic.
[default: 161] 
    [/javabean]
    */
    public int getLocalPort() {
        return engine.getLocalPort();
    }
    public void setLocalPort(int pLocalPort) throws TelbeNoException    
    {
        try {
            // The port is passed on without a range check in this class.
            engine.setLocalPort(pLocalPort);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The variable bindings held by the agent, as SNMPObject entries.
    [/javabean]
    */
    public SNMPObjectList getObjects() {
        // A new SNMPObjectList is built around engine.getObjects() on each call, so two calls
        // return different wrapper instances.
        return new SNMPObjectList(engine.getObjects(), false);
    }

    /** snmptcpagent 
    [javabean]
    Description: The id of the current request.
    [/javabean]
    */
    public int getRequestId() {
        return engine.getRequestId();
    }
    public void setRequestId(int pRequestId) throws TelbeNoException    
    {
        try {
            // Widened to long for the engine setter. Every int converts without loss, so -5
            // becomes -5L.
            engine.setRequestId((long)pRequestId);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The version of the SNMP protocol to use.  This 
    property may be set to:
[ul]
[li][b]snmpverV1[/b]:  SNMP v1.[/li]
[li][b]snmpverV2c[/b]: Default, SNMP v2c.[/li]
[li][b]snmpverV3[/b]:  SNMP v3.[/li]
[/ul]
    [/javabean]
    */
    public int getSNMPVersion() {
        return engine.getSNMPVersion();
    }
    public void setSNMPVersion(int pSNMPVersion) throws TelbeNoException    
    {
        try {
            // Meant for snmpverV1 to snmpverV3, but this class checks nothing. A value such as 7
            // reaches the engine as given.
            engine.setSNMPVersion(pSNMPVersion);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The certificate to use to validate the SSL/TLS server's 
    identity.
    [/javabean]
    */
    public Certificate getSSLAcceptServerCert() {
        // The engine's CertificateRecord is wrapped in a new Certificate on each call; the result
        // is null when the engine returns none.
        CertificateRecord cert = engine.getSSLAcceptServerCert();
        return (cert != null) ? new Certificate(cert) : null;
   }
    public void setSSLAcceptServerCert(Certificate pSSLAcceptServerCert) throws TelbeNoException    
    {
        try {
            // Unwraps the Certificate to the record the engine works with; null is forwarded as
            // null.
            engine.setSSLAcceptServerCert(pSSLAcceptServerCert != null ? pSSLAcceptServerCert.getRecord() : null);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: If this property is set to true, the agent authenticates 
    SSL/TLS clients.
    [/javabean]
    */
    public boolean isSSLAuthenticateClients() {
        return engine.isSSLAuthenticateClients();
    }
    public void setSSLAuthenticateClients(boolean pSSLAuthenticateClients) throws TelbeNoException    
    {
        try {
            // The constructor sets this to false as a default.
            engine.setSSLAuthenticateClients(pSSLAuthenticateClients);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The certificate the agent presents for SSL/TLS.
    [/javabean]
    */
    public Certificate getSSLCert() {
        // Same wrapping as getSSLAcceptServerCert: a new Certificate on each call, or null.
        CertificateRecord cert = engine.getSSLCert();
        return (cert != null) ? new Certificate(cert) : null;
   }
    public void setSSLCert(Certificate pSSLCert) throws TelbeNoException    
    {
        try {
            // As with the accept-server certificate, only the record inside the Certificate
            // reaches the engine.
            engine.setSSLCert(pSSLCert != null ? pSSLCert.getRecord() : null);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: This property indicates whether the agent expects SSL/TLS 
    connections.
    [/javabean]
    */
    public boolean isSSLEnabled() {
        return engine.isSSLEnabled();
    }
    public void setSSLEnabled(boolean pSSLEnabled) throws TelbeNoException    
    {
        try {
            engine.setSSLEnabled(pSSLEnabled);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


    /** snmptcpagent 
    [javabean]
    Description: The received server certificate.
    [/javabean]
    */
    public Certificate getSSLServerCert() {
        // This property has no setter. Like the other certificate getters, it wraps the record in
        // a new Certificate or returns null.
        CertificateRecord cert = engine.getSSLServerCert();
        return (cert != null) ? new Certificate(cert) : null;
   }

    /** snmptcpagent 
    [javabean]
    Description: The current value of the agent's sysUpTime.
    [/javabean]
    */
    public long getSysUpTime() {
        return engine.getSysUpTime();
    }
    public void setSysUpTime(long pSysUpTime) throws TelbeNoException    
    {
        try {
            // Takes a long and forwards it without conversion or range check.
            engine.setSysUpTime(pSysUpTime);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }
    }


        /**
         * Overload that hands the engine the byte range chosen by pOffset and pCount, produced by
         * OidUtil.copyRange, rather than the whole array. Bounds handling is left to copyRange.
         */
        public void setLocalEngineId(byte[] pBytes, int pOffset, int pCount) throws TelbeNoException {
                try {
                        engine.setLocalEngineId(OidUtil.copyRange(pBytes, pOffset, pCount));
                } catch (EccRuntimeException err) {
                        throw new TelbeNoException(err);
                }
        }

        /**
         * The string is turned into bytes with the engine's current encoding. The stored ID
         * therefore depends on what getEncoding returns at call time.
         */
        public void setLocalEngineId(String pLocalEngineId) throws TelbeNoException {
                try {
                        engine.setLocalEngineId(OidUtil.toBytes(pLocalEngineId, engine.getEncoding()));
                } catch (EccRuntimeException err) {
                        throw new TelbeNoException(err);
                }
        }

  /**
   * With no stored key, this asks checkMachineKey for one and caches any non-null result.
   * Exceptions from that call are dropped. If nothing is found it returns "" but leaves the field
   * null, so the lookup runs again on the next call.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        // The int[1] is created fresh for each call and is not read afterwards.
        this.runtimeLicense = LicenseChecker.checkMachineKey(67, Snmptcpagent.class, new int[1]);
      } catch (Exception e) { }
      if (runtimeLicense == null) { return ""; }
    }
    return runtimeLicense;
  }

  /**
   * Null or empty input leaves the stored key as it was.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    // "-" is first stored by the branch above and then replaced by null here. That makes
    // getRuntimeLicense look the key up again on its next call.
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
    }
  }


    /** addUser 
    [javabean]
    Description: Adds a user to the internal cache. 
    Syntax: public void addUser(String pUser, int pAuthAlgorithm, String pAuthPassword, int pEncAlgorithm, String pEncPassword) throws TelbeNoException
    [/javabean]
    */
    public void addUser(String pUser, int pAuthAlgorithm, String pAuthPassword, int pEncAlgorithm, String pEncPassword) throws TelbeNoException {
        try {
            // Only the first successful check per instance runs. If checkRuntimeKey throws, the
            // flag stays false, the engine call is skipped and the next operation checks again. An
            // EccRuntimeException from the check is wrapped the same way as engine failures.
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // The passwords reach the engine as given; hashing them is a separate call to
            // hashPasswords.
            engine.addUser(pUser, pAuthAlgorithm, pAuthPassword, pEncAlgorithm, pEncPassword);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** clearCache 
    [javabean]
    Description: Clears the cached information about engines and users. 
    Syntax: public void clearCache() throws TelbeNoException
    [/javabean]
    */
    public void clearCache() throws TelbeNoException {
        try {
            // Shares the runtimeKeyChecked flag with every other operation, so whichever one runs
            // first pays for the check.
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.clearCache();
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** config 
    [javabean]
    Description: Sets or retrieves a configuration or runtime licensing setting. 
    Syntax: public String config(String pConfigurationString) throws TelbeNoException
    [/javabean]
    */
    public String config(String pConfigurationString) throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // "NodeID", in any letter case, is answered from LicenseBase and never reaches the
            // engine. It is still answered only after the runtime key check has passed.
            if ("NodeID".equalsIgnoreCase(pConfigurationString)) {
                return LicenseBase.LIC_GETNODEID();
            } 

            // Any other string, including name=value settings like the constructor's transport
            // setting, goes to the engine, and its reply is returned as it is.
            return engine.config(pConfigurationString);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** doEvents 
    [javabean]
    Description: Processes events from the internal event queue. 
    Syntax: public void doEvents() throws TelbeNoException
    [/javabean]
    */
    public void doEvents() throws TelbeNoException {
        try {
            // Same one-time key check; event processing itself is left entirely to the engine.
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.doEvents();
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** hashPasswords 
    [javabean]
    Description: Hashes user passwords. 
    Syntax: public void hashPasswords() throws TelbeNoException
    [/javabean]
    */
    public void hashPasswords() throws TelbeNoException {
        try {
            // Same one-time key check as the other operations.
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.hashPasswords();
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** removeUser 
    [javabean]
    Description: Removes the specified user from the cache. 
    Syntax: public void removeUser(String pUser) throws TelbeNoException
    [/javabean]
    */
    public void removeUser(String pUser) throws TelbeNoException {
        try {
            // Same one-time key check; the user name is forwarded unchanged, null included.
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            engine.removeUser(pUser);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** reset 
    [javabean]
    Description: Resets the agent to its initial state. 
    Syntax: public void reset() throws TelbeNoException
    [/javabean]
    */
    public void reset() throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // Resets the engine only. runtimeLicense and runtimeKeyChecked in this object keep
            // their values, so no new key check follows.
            engine.reset();
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** sendResponse 
    [javabean]
    Description: Sends a response from the agent to the client. 
    Syntax: public void sendResponse(String pRemoteHost, int pRemotePort, int pRequestId, String pCommunity, int pSNMPVersion, int pErrorStatus) throws TelbeNoException
    [/javabean]
    */
    public void sendResponse(String pRemoteHost, int pRemotePort, int pRequestId, String pCommunity, int pSNMPVersion, int pErrorStatus) throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // The version and community are taken from the arguments of each call; this method
            // does not read the bean's SNMPVersion property.
            engine.sendResponse(pRemoteHost, pRemotePort, pRequestId, pCommunity, pSNMPVersion, pErrorStatus);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** sendSecureResponse 
    [javabean]
    Description: Sends a response from the agent to the client. 
    Syntax: public void sendSecureResponse(String pRemoteHost, int pRemotePort, int pRequestId, int pMessageId, int pErrorStatus, int pErrorIndex, String pUser, int pAuthAlgorithm, String pAuthPassword, int pEncAlgorithm, String pEncPassword) throws TelbeNoException
    [/javabean]
    */
    public void sendSecureResponse(String pRemoteHost, int pRemotePort, int pRequestId, int pMessageId, int pErrorStatus, int pErrorIndex, String pUser, int pAuthAlgorithm, String pAuthPassword, int pEncAlgorithm, String pEncPassword) throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // The user credentials are given per call and forwarded together with the message id
            // and the error fields, in the same order.
            engine.sendSecureResponse(pRemoteHost, pRemotePort, pRequestId, pMessageId, pErrorStatus, pErrorIndex, pUser, pAuthAlgorithm, pAuthPassword, pEncAlgorithm, pEncPassword);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** sendSecureTrap 
    [javabean]
    Description: Sends a trap from the agent using the provided OID. 
    Syntax: public void sendSecureTrap(String pRemoteHost, String pTrapOID, String pUser, int pAuthAlgorithm, String pAuthPassword, int pEncAlgorithm, String pEncPassword) throws TelbeNoException
    [/javabean]
    */
    public void sendSecureTrap(String pRemoteHost, String pTrapOID, String pUser, int pAuthAlgorithm, String pAuthPassword, int pEncAlgorithm, String pEncPassword) throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // Same forwarding as sendTrap, with the user credentials added.
            engine.sendSecureTrap(pRemoteHost, pTrapOID, pUser, pAuthAlgorithm, pAuthPassword, pEncAlgorithm, pEncPassword);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** sendTrap 
    [javabean]
    Description: Sends a trap from the agent using the provided OID. 
    Syntax: public void sendTrap(String pRemoteHost, String pTrapOID) throws TelbeNoException
    [/javabean]
    */
    public void sendTrap(String pRemoteHost, String pTrapOID) throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // The trap OID is forwarded as a string, with no parsing in this class.
            engine.sendTrap(pRemoteHost, pTrapOID);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** showCache 
    [javabean]
    Description: Displays the internal cache. 
    Syntax: public void showCache() throws TelbeNoException
    [/javabean]
    */
    public void showCache() throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // Same one-time key check before the engine call.
            engine.showCache();
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** value 
    [javabean]
    Description: Returns the value for the given name. 
    Syntax: public String value(String pName) throws TelbeNoException
    [/javabean]
    */
    public String value(String pName) throws TelbeNoException {
        try {
            if (runtimeKeyChecked == false) {
                LicenseChecker.checkRuntimeKey(67, Snmptcpagent.class, runtimeLicense);
                runtimeKeyChecked = true;
            }
            // Returns the engine's answer as it is.
            return engine.value(pName);
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /** dispose 
    [javabean]
    Description: Cleans up the class 
    Syntax: public void dispose() throws TelbeNoException
    [/javabean]
    */
    public void dispose() throws TelbeNoException {
        // Runs no key check, so cleanup also works when the key was never accepted. The null guard
        // covers an engine that failed to construct.
        try {
            if (engine != null)
                engine.dispose();
        } 
        catch (EccRuntimeException err) {
            throw new TelbeNoException(err);
        }

    }
    /**
     * Runs dispose when the garbage collector finalizes the bean. super.finalize runs even if
     * dispose throws, because it sits in the finally block.
     */
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
        super.finalize();
        }
    }

    /**
     * The report flag travels in a one-element array. Its value is copied into the event, the
     * listener may change e.report, and the result is written back to report[0] for the engine to
     * read.
     */
    public void fireBadPacket(byte[] packet,String sourceAddress,int sourcePort,int errorCode,String errorDescription,boolean[] report) {
        if (eventListener != null) {
            SnmptcpagentBadPacketEvent e = new SnmptcpagentBadPacketEvent(this);
            e.packet=packet;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.errorCode=errorCode;
            e.errorDescription=errorDescription;
            e.report=report[0];
            try {
                eventListener.badPacket(e);
            } catch (Throwable t) {
                // A listener exception becomes an EccRuntimeException with code -1. It goes first
                // to the listener's error handler, then to engine.reportError. If error itself
                // throws, that throwable leaves this method and reportError is not reached.
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            // Written back even when the listener threw, so the engine then sees whatever e.report
            // held at that moment.
            report[0]=e.report;
        }
    }


    /**
     * One-way event: the listener sees the cache entry, but nothing is copied back to the engine.
     */
    public void fireCacheEntry(String user,String authenticationProtocol,String authenticationPassword,String encryptionAlgorithm,String encryptionPassword) {
        if (eventListener != null) {
            SnmptcpagentCacheEntryEvent e = new SnmptcpagentCacheEntryEvent(this);
            e.user=user;
            e.authenticationProtocol=authenticationProtocol;
            e.authenticationPassword=authenticationPassword;
            e.encryptionAlgorithm=encryptionAlgorithm;
            e.encryptionPassword=encryptionPassword;
            try {
                eventListener.cacheEntry(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * One-way: the connection details are only reported, and no field flows back.
     */
    public void fireConnected(String remoteAddress,int remotePort,int statusCode,String description) {
        if (eventListener != null) {
            SnmptcpagentConnectedEvent e = new SnmptcpagentConnectedEvent(this);
            e.remoteAddress=remoteAddress;
            e.remotePort=remotePort;
            e.statusCode=statusCode;
            e.description=description;
            try {
                eventListener.connected(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * One-way like fireConnected; only status information is passed out.
     */
    public void fireConnectionStatus(String connectionEvent,int statusCode,String description) {
        if (eventListener != null) {
            SnmptcpagentConnectionStatusEvent e = new SnmptcpagentConnectionStatusEvent(this);
            e.connectionEvent=connectionEvent;
            e.statusCode=statusCode;
            e.description=description;
            try {
                eventListener.connectionStatus(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * Same shape as fireConnected; nothing is returned to the engine.
     */
    public void fireDisconnected(String remoteAddress,int remotePort,int statusCode,String description) {
        if (eventListener != null) {
            SnmptcpagentDisconnectedEvent e = new SnmptcpagentDisconnectedEvent(this);
            e.remoteAddress=remoteAddress;
            e.remotePort=remotePort;
            e.statusCode=statusCode;
            e.description=description;
            try {
                eventListener.disconnected(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * Of all the fields, respond is the only one written back. The engine ID array is handed to
     * the listener without a copy.
     */
    public void fireDiscoveryRequest(byte[] engineId,int engineBoots,int engineTime,String user,int securityLevel,String sourceAddress,int sourcePort,boolean[] respond) {
        if (eventListener != null) {
            SnmptcpagentDiscoveryRequestEvent e = new SnmptcpagentDiscoveryRequestEvent(this);
            e.engineId=engineId;
            e.engineBoots=engineBoots;
            e.engineTime=engineTime;
            e.user=user;
            e.securityLevel=securityLevel;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.respond=respond[0];
            try {
                eventListener.discoveryRequest(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            respond[0]=e.respond;
        }
    }


    /**
     * Unlike the other fire methods, a listener failure here goes only to engine.reportError and
     * not back to the listener's error handler. Calling error again from inside error is thereby
     * avoided.
     */
    public void fireError(int errorCode,String description) {
        if (eventListener != null) {
            SnmptcpagentErrorEvent e = new SnmptcpagentErrorEvent(this);
            e.errorCode=errorCode;
            e.description=description;
            try {
                eventListener.error(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                engine.reportError(err);
            }
        }
    }


    /**
     * errorIndex, errorStatus and respond are in-out through their one-element arrays.
     * errorDescription is a plain String, so changes the listener makes to it are not returned.
     */
    public void fireGetBulkRequest(int requestId,int messageId,int SNMPVersion,String community,String user,int securityLevel,String sourceAddress,int sourcePort,int nonRepeaters,int maxRepetitions,int[] errorIndex,int[] errorStatus,String errorDescription,boolean[] respond) {
        if (eventListener != null) {
            SnmptcpagentGetBulkRequestEvent e = new SnmptcpagentGetBulkRequestEvent(this);
            e.requestId=requestId;
            e.messageId=messageId;
            e.SNMPVersion=SNMPVersion;
            e.community=community;
            e.user=user;
            e.securityLevel=securityLevel;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.nonRepeaters=nonRepeaters;
            e.maxRepetitions=maxRepetitions;
            e.errorIndex=errorIndex[0];
            e.errorStatus=errorStatus[0];
            e.errorDescription=errorDescription;
            e.respond=respond[0];
            try {
                eventListener.getBulkRequest(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            // These write-backs also run after a listener exception, carrying whatever values the
            // event held when it was thrown.
            errorIndex[0]=e.errorIndex;
            errorStatus[0]=e.errorStatus;
            respond[0]=e.respond;
        }
    }


    /**
     * Same in-out handling as fireGetBulkRequest, without the nonRepeaters and maxRepetitions
     * fields.
     */
    public void fireGetNextRequest(int requestId,int messageId,int SNMPVersion,String community,String user,int securityLevel,String sourceAddress,int sourcePort,int[] errorIndex,int[] errorStatus,String errorDescription,boolean[] respond) {
        if (eventListener != null) {
            SnmptcpagentGetNextRequestEvent e = new SnmptcpagentGetNextRequestEvent(this);
            e.requestId=requestId;
            e.messageId=messageId;
            e.SNMPVersion=SNMPVersion;
            e.community=community;
            e.user=user;
            e.securityLevel=securityLevel;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.errorIndex=errorIndex[0];
            e.errorStatus=errorStatus[0];
            e.errorDescription=errorDescription;
            e.respond=respond[0];
            try {
                eventListener.getNextRequest(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            errorIndex[0]=e.errorIndex;
            errorStatus[0]=e.errorStatus;
            respond[0]=e.respond;
        }
    }


    /**
     * Same in-out pattern: errorIndex, errorStatus and respond come back through index 0 of their
     * arrays.
     */
    public void fireGetRequest(int requestId,int messageId,int SNMPVersion,String community,String user,int securityLevel,String sourceAddress,int sourcePort,int[] errorIndex,int[] errorStatus,String errorDescription,boolean[] respond) {
        if (eventListener != null) {
            SnmptcpagentGetRequestEvent e = new SnmptcpagentGetRequestEvent(this);
            e.requestId=requestId;
            e.messageId=messageId;
            e.SNMPVersion=SNMPVersion;
            e.community=community;
            e.user=user;
            e.securityLevel=securityLevel;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.errorIndex=errorIndex[0];
            e.errorStatus=errorStatus[0];
            e.errorDescription=errorDescription;
            e.respond=respond[0];
            try {
                eventListener.getRequest(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            errorIndex[0]=e.errorIndex;
            errorStatus[0]=e.errorStatus;
            respond[0]=e.respond;
        }
    }


    /**
     * password and algorithm are in-out. For example, if password[0] is null on entry and the
     * listener sets e.password, the engine reads the new value from password[0] after this
     * returns.
     */
    public void fireGetUserPassword(int passwordType,String user,String[] password,int[] algorithm) {
        if (eventListener != null) {
            SnmptcpagentGetUserPasswordEvent e = new SnmptcpagentGetUserPasswordEvent(this);
            e.passwordType=passwordType;
            e.user=user;
            e.password=password[0];
            e.algorithm=algorithm[0];
            try {
                eventListener.getUserPassword(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            password[0]=e.password;
            algorithm[0]=e.algorithm;
        }
    }


    /**
     * securityLevel is in-out. The engine's starting value is seen by the listener and replaced by
     * whatever it leaves in e.securityLevel.
     */
    public void fireGetUserSecurityLevel(String user,byte[] engineId,int[] securityLevel) {
        if (eventListener != null) {
            SnmptcpagentGetUserSecurityLevelEvent e = new SnmptcpagentGetUserSecurityLevelEvent(this);
            e.user=user;
            e.engineId=engineId;
            e.securityLevel=securityLevel[0];
            try {
                eventListener.getUserSecurityLevel(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            securityLevel[0]=e.securityLevel;
        }
    }


    /**
     * The listener can supply a hash through e.hash, which is copied back into hash[0]. If it
     * leaves the field alone, the engine gets back the value it passed in.
     */
    public void fireHashPassword(String password,int authAlgorithm,String[] hash) {
        if (eventListener != null) {
            SnmptcpagentHashPasswordEvent e = new SnmptcpagentHashPasswordEvent(this);
            e.password=password;
            e.authAlgorithm=authAlgorithm;
            e.hash=hash[0];
            try {
                eventListener.hashPassword(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            hash[0]=e.hash;
        }
    }


    /**
     * One-way trace of a packet; the packet array is handed to the listener without a copy.
     */
    public void firePacketTrace(byte[] packet,int direction,String packetAddress,int packetPort) {
        if (eventListener != null) {
            SnmptcpagentPacketTraceEvent e = new SnmptcpagentPacketTraceEvent(this);
            e.packet=packet;
            e.direction=direction;
            e.packetAddress=packetAddress;
            e.packetPort=packetPort;
            try {
                eventListener.packetTrace(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * Carries no data besides the source object.
     */
    public void fireReadyToSend() {
        if (eventListener != null) {
            SnmptcpagentReadyToSendEvent e = new SnmptcpagentReadyToSendEvent(this);
            try {
                eventListener.readyToSend(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * errorIndex and errorStatus are plain ints here, unlike the request events, so listener
     * changes to them are not returned.
     */
    public void fireReport(int requestId,int SNMPVersion,String community,String user,int securityLevel,String sourceAddress,int sourcePort,int errorIndex,int errorStatus,String errorDescription) {
        if (eventListener != null) {
            SnmptcpagentReportEvent e = new SnmptcpagentReportEvent(this);
            e.requestId=requestId;
            e.SNMPVersion=SNMPVersion;
            e.community=community;
            e.user=user;
            e.securityLevel=securityLevel;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.errorIndex=errorIndex;
            e.errorStatus=errorStatus;
            e.errorDescription=errorDescription;
            try {
                eventListener.report(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * Same in-out handling as fireGetRequest: errorIndex, errorStatus and respond go back to the
     * engine.
     */
    public void fireSetRequest(int requestId,int messageId,int SNMPVersion,String community,String user,int securityLevel,String sourceAddress,int sourcePort,int[] errorIndex,int[] errorStatus,String errorDescription,boolean[] respond) {
        if (eventListener != null) {
            SnmptcpagentSetRequestEvent e = new SnmptcpagentSetRequestEvent(this);
            e.requestId=requestId;
            e.messageId=messageId;
            e.SNMPVersion=SNMPVersion;
            e.community=community;
            e.user=user;
            e.securityLevel=securityLevel;
            e.sourceAddress=sourceAddress;
            e.sourcePort=sourcePort;
            e.errorIndex=errorIndex[0];
            e.errorStatus=errorStatus[0];
            e.errorDescription=errorDescription;
            e.respond=respond[0];
            try {
                eventListener.setRequest(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            errorIndex[0]=e.errorIndex;
            errorStatus[0]=e.errorStatus;
            respond[0]=e.respond;
        }
    }


    /**
     * accept is in-out. The listener sees the engine's initial decision and may overrule it
     * through e.accept, which is copied back even after a listener exception.
     */
    public void fireSSLClientAuthentication(String remoteAddress,int remotePort,byte[] certEncoded,String certSubject,String certIssuer,String status,boolean[] accept) {
        if (eventListener != null) {
            SnmptcpagentSSLClientAuthenticationEvent e = new SnmptcpagentSSLClientAuthenticationEvent(this);
            e.remoteAddress=remoteAddress;
            e.remotePort=remotePort;
            e.certEncoded=certEncoded;
            e.certSubject=certSubject;
            e.certIssuer=certIssuer;
            e.status=status;
            e.accept=accept[0];
            try {
                eventListener.SSLClientAuthentication(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            accept[0]=e.accept;
        }
    }


    /**
     * Mirrors fireSSLClientAuthentication for the server certificate; the accept flag is copied
     * back into accept[0].
     */
    public void fireSSLServerAuthentication(String remoteAddress,int remotePort,byte[] certEncoded,String certSubject,String certIssuer,String status,boolean[] accept) {
        if (eventListener != null) {
            SnmptcpagentSSLServerAuthenticationEvent e = new SnmptcpagentSSLServerAuthenticationEvent(this);
            e.remoteAddress=remoteAddress;
            e.remotePort=remotePort;
            e.certEncoded=certEncoded;
            e.certSubject=certSubject;
            e.certIssuer=certIssuer;
            e.status=status;
            e.accept=accept[0];
            try {
                eventListener.SSLServerAuthentication(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
            accept[0]=e.accept;
        }
    }


    /**
     * One-way status message; nothing is returned.
     */
    public void fireSSLStatus(String remoteAddress,int remotePort,String message) {
        if (eventListener != null) {
            SnmptcpagentSSLStatusEvent e = new SnmptcpagentSSLStatusEvent(this);
            e.remoteAddress=remoteAddress;
            e.remotePort=remotePort;
            e.message=message;
            try {
                eventListener.SSLStatus(e);
            } catch (Throwable t) {
                EccRuntimeException err = new EccRuntimeException(t , -1, "External application error: "+t.getMessage());
                SnmptcpagentErrorEvent ee = new SnmptcpagentErrorEvent(this);
                ee.errorCode = err.getCode();
                ee.description = err.getMessage();
                eventListener.error(ee);
                engine.reportError(err);
            }
        }
    }


    /**
     * Replaces any current listener instead of adding a second one. Although
     * TooManyListenersException is declared, this body never throws it.
     */
    public synchronized void addSnmptcpagentEventListener(SnmptcpagentEventListener l) throws java.util.TooManyListenersException {
        this.eventListener = l;
    }
    /**
     * Clears the field only when l is the same object as the current listener; passing any other
     * listener leaves the current one in place.
     */
    public synchronized void removeSnmptcpagentEventListener(SnmptcpagentEventListener l) {
        if (this.eventListener == l)
            this.eventListener = null;
    }
}
