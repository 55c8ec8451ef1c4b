/*
 * Describes the Snmptcpmgr bean to builder tools: it picks an icon by the requested kind and gives
 * an explicit list of properties with accessor names, short descriptions, hidden flags and custom
 * editors. getPropertyDescriptors builds every descriptor afresh on each call and returns them as
 * one array, or null when any accessor lookup fails. Tools that honour BeanInfo use this list
 * instead of reflecting over Snmptcpmgr, so a property left out of the array does not appear to
 * them.
 */
package telbeno;

public class SnmptcpmgrBeanInfo extends java.beans.SimpleBeanInfo {
  /**
   * Target of every descriptor; the accessor names below are looked up on this class when each
   * descriptor is constructed.
   */
  Class beanClass = Snmptcpmgr.class;

  /**
   * Both mono kinds return the same colour images as the matching colour sizes, so a tool asking
   * for a mono icon gets a colour GIF; loadImage resolves each path as a resource relative to this
   * class's package.
   */
  public java.awt.Image getIcon(int iconKind) {
    switch( iconKind ) {
      case java.beans.BeanInfo.ICON_COLOR_16x16:
        return loadImage( "img/gif16c/snmptcpmgr.gif" );
      case java.beans.BeanInfo.ICON_COLOR_32x32:
        return loadImage( "img/gif32c/snmptcpmgr.gif" );
      case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage( "img/gif16c/snmptcpmgr.gif" );
      case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage( "img/gif32c/snmptcpmgr.gif" );
    }
      // Any other iconKind value yields null, which BeanInfo treats as no icon available.
      return null;
  }

  /**
   * Builds 32 descriptors on each call; boolean properties name is-prefixed getters such as
   * isActive, and those given a null write method are read-only.
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
    // One try covers every descriptor, so a single failed lookup discards all of them, not just
    // the faulty property.
    try {
      // About and RuntimeLicense are created first but placed last in the array, and both use
      // dedicated editor classes instead of a default editor.
      java.beans.PropertyDescriptor pAbout = new java.beans.PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
	  pAbout.setPropertyEditorClass(SnmptcpmgrAboutPropertyEditor.class);
      java.beans.PropertyDescriptor pRuntimeLicense = new java.beans.PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
	  pRuntimeLicense.setPropertyEditorClass(SnmptcpmgrRuntimeLicensePropertyEditor.class);
      java.beans.PropertyDescriptor pacceptData = new java.beans.PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
	pacceptData.setShortDescription("Enables or disables data reception.");
      // Eleven properties here, including acceptData and active, are hidden from normal property
      // sheets but still introspectable and settable in code.
      pacceptData.setHidden(true);
      // Most properties set no editor class, so tools pick a default editor from each property's
      // type.
      java.beans.PropertyDescriptor pactive = new java.beans.PropertyDescriptor("active", beanClass, "isActive", "setActive");
	pactive.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      pactive.setHidden(true);
      java.beans.PropertyDescriptor pauthenticationPassword = new java.beans.PropertyDescriptor("authenticationPassword", beanClass, "getAuthenticationPassword", "setAuthenticationPassword");
	// Visible while authenticationProtocol and encryptionAlgorithm are hidden, so the password
	// fields show in sheets without their algorithm choices.
	pauthenticationPassword.setShortDescription("The password used for SNMPv3 authentication.");
      java.beans.PropertyDescriptor pauthenticationProtocol = new java.beans.PropertyDescriptor("authenticationProtocol", beanClass, "getAuthenticationProtocol", "setAuthenticationProtocol");
	pauthenticationProtocol.setShortDescription("The authentication protocol used for SNMPv3 packets.");
      pauthenticationProtocol.setHidden(true);
	  // This editor maps the protocol codes 1 to 3 to tag names, so a tool shows choices rather
	  // than raw numbers.
	  pauthenticationProtocol.setPropertyEditorClass(SnmptcpmgrAuthenticationProtocolPropertyEditor.class);
      java.beans.PropertyDescriptor pcommunity = new java.beans.PropertyDescriptor("community", beanClass, "getCommunity", "setCommunity");
	pcommunity.setShortDescription("The community string used to authenticate SNMP packets.");
      java.beans.PropertyDescriptor pencryptionAlgorithm = new java.beans.PropertyDescriptor("encryptionAlgorithm", beanClass, "getEncryptionAlgorithm", "setEncryptionAlgorithm");
	pencryptionAlgorithm.setShortDescription("The encryption algorithm used for SNMPv3 packets.");
      pencryptionAlgorithm.setHidden(true);
	  pencryptionAlgorithm.setPropertyEditorClass(SnmptcpmgrEncryptionAlgorithmPropertyEditor.class);
      java.beans.PropertyDescriptor pencryptionPassword = new java.beans.PropertyDescriptor("encryptionPassword", beanClass, "getEncryptionPassword", "setEncryptionPassword");
	pencryptionPassword.setShortDescription("The password used for SNMPv3 privacy.");
      // Read-only: a null write method name means no setter is looked up, so tools cannot edit it;
      // errorIndex, errorStatus, objects and SSLServerCert are built the same way.
      java.beans.PropertyDescriptor perrorDescription = new java.beans.PropertyDescriptor("errorDescription", beanClass, "getErrorDescription", null);
	perrorDescription.setShortDescription("Description of the status code for the last SNMP packet received by the component.");
      perrorDescription.setHidden(true);
      java.beans.PropertyDescriptor perrorIndex = new java.beans.PropertyDescriptor("errorIndex", beanClass, "getErrorIndex", null);
	perrorIndex.setShortDescription("Index of the first variable (object) that caused an error from the last SNMP response.");
      perrorIndex.setHidden(true);
      java.beans.PropertyDescriptor perrorStatus = new java.beans.PropertyDescriptor("errorStatus", beanClass, "getErrorStatus", null);
	perrorStatus.setShortDescription("Status code for the last SNMP packet received by the component.");
      perrorStatus.setHidden(true);
      java.beans.PropertyDescriptor plocalEngineId = new java.beans.PropertyDescriptor("localEngineId", beanClass, "getLocalEngineId", "setLocalEngineId");
	plocalEngineId.setShortDescription("The Engine Id of the SNMP Manager.");
      plocalEngineId.setHidden(true);
      java.beans.PropertyDescriptor plocalHost = new java.beans.PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
	plocalHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      java.beans.PropertyDescriptor plocalPort = new java.beans.PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
	plocalPort.setShortDescription("The port in the local host where the SNMP Manager is bound to.");
      java.beans.PropertyDescriptor pobjects = new java.beans.PropertyDescriptor("objects", beanClass, "getObjects", null);
	pobjects.setShortDescription("The objects in the current request.");
      java.beans.PropertyDescriptor premoteEngineBoots = new java.beans.PropertyDescriptor("remoteEngineBoots", beanClass, "getRemoteEngineBoots", "setRemoteEngineBoots");
	premoteEngineBoots.setShortDescription("The remote engine boots (SNMPv3).");
      java.beans.PropertyDescriptor premoteEngineId = new java.beans.PropertyDescriptor("remoteEngineId", beanClass, "getRemoteEngineId", "setRemoteEngineId");
	premoteEngineId.setShortDescription("The Engine Id of the remote agent.");
      premoteEngineId.setHidden(true);
      java.beans.PropertyDescriptor premoteEngineTime = new java.beans.PropertyDescriptor("remoteEngineTime", beanClass, "getRemoteEngineTime", "setRemoteEngineTime");
	premoteEngineTime.setShortDescription("The remote engine time (SNMPv3).");
      java.beans.PropertyDescriptor premoteHost = new java.beans.PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
	premoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");
      java.beans.PropertyDescriptor premotePort = new java.beans.PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
	premotePort.setShortDescription("The port where the remote SNMP agent is listening.");
      java.beans.PropertyDescriptor prequestId = new java.beans.PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
	prequestId.setShortDescription("The request-id to mark outgoing packets with.");
      prequestId.setHidden(true);
      java.beans.PropertyDescriptor pSNMPVersion = new java.beans.PropertyDescriptor("SNMPVersion", beanClass, "getSNMPVersion", "setSNMPVersion");
	pSNMPVersion.setShortDescription("Version of SNMP used for outgoing requests.");
	pSNMPVersion.setPropertyEditorClass(SnmptcpmgrSNMPVersionPropertyEditor.class);
      java.beans.PropertyDescriptor pSSLAcceptServerCert = new java.beans.PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
	pSSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      java.beans.PropertyDescriptor pSSLAuthenticateClients = new java.beans.PropertyDescriptor("SSLAuthenticateClients", beanClass, "isSSLAuthenticateClients", "setSSLAuthenticateClients");
	pSSLAuthenticateClients.setShortDescription("If true, the server asks the client(s) for a certificate.");
      java.beans.PropertyDescriptor pSSLCert = new java.beans.PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
	pSSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      java.beans.PropertyDescriptor pSSLEnabled = new java.beans.PropertyDescriptor("SSLEnabled", beanClass, "isSSLEnabled", "setSSLEnabled");
	pSSLEnabled.setShortDescription("Whether TLS/SSL is enabled.");
      pSSLEnabled.setHidden(true);
      java.beans.PropertyDescriptor pSSLServerCert = new java.beans.PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
	pSSLServerCert.setShortDescription("The server certificate for the last established connection.");
      java.beans.PropertyDescriptor pstoreWalkObjects = new java.beans.PropertyDescriptor("storeWalkObjects", beanClass, "isStoreWalkObjects", "setStoreWalkObjects");
	pstoreWalkObjects.setShortDescription("Tells the component whether or not to store returned objects.");
      java.beans.PropertyDescriptor ptimeout = new java.beans.PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
	ptimeout.setShortDescription("A timeout for the component.");
      java.beans.PropertyDescriptor puser = new java.beans.PropertyDescriptor("user", beanClass, "getUser", "setUser");
	puser.setShortDescription("The user name used for SNMPv3 authentication.");
      java.beans.PropertyDescriptor pwalkLimit = new java.beans.PropertyDescriptor("walkLimit", beanClass, "getWalkLimit", "setWalkLimit");
	pwalkLimit.setShortDescription("The limit of oid's returned in a walk.");

      // This order is the order tools list the properties, and any descriptor built above but not
      // added here is dropped from the bean's description.
      java.beans.PropertyDescriptor[] pds = { pacceptData, pactive, pauthenticationPassword, pauthenticationProtocol, pcommunity, pencryptionAlgorithm, pencryptionPassword, perrorDescription, perrorIndex, perrorStatus, plocalEngineId, plocalHost, plocalPort, pobjects, premoteEngineBoots, premoteEngineId, premoteEngineTime, premoteHost, premotePort, prequestId, pSNMPVersion, pSSLAcceptServerCert, pSSLAuthenticateClients, pSSLCert, pSSLEnabled, pSSLServerCert, pstoreWalkObjects, ptimeout, puser, pwalkLimit, pAbout, pRuntimeLicense };

      // A new array is built on each call, so callers may reorder or alter it without affecting
      // later calls.
      return pds;
    }
    catch (java.beans.IntrospectionException ex) {
      // Thrown when a named getter or setter is absent from Snmptcpmgr or has the wrong signature,
      // for example after renaming getTimeout.
      ex.printStackTrace();
      // Returning null tells the Introspector to fall back to reflection over Snmptcpmgr, so the
      // descriptions, hidden flags and custom editors are all lost.
      return null;
    }
  }
}
