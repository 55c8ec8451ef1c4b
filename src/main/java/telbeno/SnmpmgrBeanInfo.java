/*
 * Describes the Snmpmgr bean to visual builder tools by supplying icons by size and a property
 * list. Each descriptor ties a property name to its getter and setter, adds a short description,
 * and can hide the property or name a custom editor for enumerated and licensing values. Tools
 * call getIcon and getPropertyDescriptors, and the editor classes named here then convert between
 * stored integers and displayed tags.
 */
package telbeno;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SnmpmgrBeanInfo extends SimpleBeanInfo {

  /**
   * Every descriptor is built against this class, and PropertyDescriptor checks that the named
   * getter and setter exist on it. It throws IntrospectionException if one is missing or renamed.
   */
  Class beanClass = Snmpmgr.class;

  /**
   * Returns the icon for the requested kind. Monochrome kinds reuse the colour images of the same
   * size, and any other kind gets null, meaning no icon.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        // loadImage resolves the path relative to this class's package and returns null when the
        // resource cannot be found.
        return loadImage("img/gif16c/snmpmgr.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/snmpmgr.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/snmpmgr.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/snmpmgr.gif");
      default: return null;
    }
  }

  /**
   * Builds fresh descriptors on every call. The order of the returned array, not the order of
   * construction, is what tools receive, with About and RuntimeLicense placed last.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      {
      // About and RuntimeLicense get only an editor class, with no short description or hidden
      // flag.
      PropertyDescriptor About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      About.setPropertyEditorClass(SnmpmgrAboutPropertyEditor.class);
      PropertyDescriptor RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      RuntimeLicense.setPropertyEditorClass(SnmpmgrRuntimeLicensePropertyEditor.class);
      // Boolean properties use an is-prefixed getter, as the JavaBeans rule for boolean reads
      // allows, and passing the names explicitly makes the match exact.
      PropertyDescriptor acceptData = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
      acceptData.setShortDescription("Enables or disables data reception.");
      // Hidden descriptors stay in the array and remain usable from code, but builder tools
      // normally leave them out of the visible property list.
      acceptData.setHidden(true);
      PropertyDescriptor active = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      active.setHidden(true);
      PropertyDescriptor authenticationPassword = new PropertyDescriptor("authenticationPassword", beanClass, "getAuthenticationPassword", "setAuthenticationPassword");
      authenticationPassword.setShortDescription("The password used for SNMPv3 authentication.");
      PropertyDescriptor authenticationProtocol = new PropertyDescriptor("authenticationProtocol", beanClass, "getAuthenticationProtocol", "setAuthenticationProtocol");
      authenticationProtocol.setShortDescription("The authentication protocol used for SNMPv3 packets.");
      authenticationProtocol.setHidden(true);
      // The editor turns the stored integer 1, 2 or 3 into a tag such as authpHMACSHA96 for
      // display, and back again when the user picks one.
      authenticationProtocol.setPropertyEditorClass(SnmpmgrAuthenticationProtocolPropertyEditor.class);
      PropertyDescriptor community = new PropertyDescriptor("community", beanClass, "getCommunity", "setCommunity");
      community.setShortDescription("The community string used to authenticate SNMP packets.");
      PropertyDescriptor encryptionAlgorithm = new PropertyDescriptor("encryptionAlgorithm", beanClass, "getEncryptionAlgorithm", "setEncryptionAlgorithm");
      encryptionAlgorithm.setShortDescription("The encryption algorithm used for SNMPv3 packets.");
      encryptionAlgorithm.setHidden(true);
      // Same scheme for encryption: the integers 1 to 5 are shown as tags running from encraDES to
      // encraAES256.
      encryptionAlgorithm.setPropertyEditorClass(SnmpmgrEncryptionAlgorithmPropertyEditor.class);
      PropertyDescriptor encryptionPassword = new PropertyDescriptor("encryptionPassword", beanClass, "getEncryptionPassword", "setEncryptionPassword");
      encryptionPassword.setShortDescription("The password used for SNMPv3 privacy.");
      // A null write method makes the property read-only, so tools show errorDescription,
      // errorIndex, errorStatus and objects but cannot set them.
      PropertyDescriptor errorDescription = new PropertyDescriptor("errorDescription", beanClass, "getErrorDescription", null);
      errorDescription.setShortDescription("Description of the status code for the last SNMP packet received by the component.");
      errorDescription.setHidden(true);
      PropertyDescriptor errorIndex = new PropertyDescriptor("errorIndex", beanClass, "getErrorIndex", null);
      errorIndex.setShortDescription("Index of the first variable (object) that caused an error from the last SNMP response.");
      errorIndex.setHidden(true);
      PropertyDescriptor errorStatus = new PropertyDescriptor("errorStatus", beanClass, "getErrorStatus", null);
      errorStatus.setShortDescription("Status code for the last SNMP packet received by the component.");
      errorStatus.setHidden(true);
      PropertyDescriptor localEngineId = new PropertyDescriptor("localEngineId", beanClass, "getLocalEngineId", "setLocalEngineId");
      localEngineId.setShortDescription("The Engine Id of the SNMP Manager.");
      localEngineId.setHidden(true);
      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The port in the local host where the SNMP Manager is bound to.");
      PropertyDescriptor objects = new PropertyDescriptor("objects", beanClass, "getObjects", null);
      objects.setShortDescription("The objects in the current request.");
      PropertyDescriptor remoteEngineBoots = new PropertyDescriptor("remoteEngineBoots", beanClass, "getRemoteEngineBoots", "setRemoteEngineBoots");
      remoteEngineBoots.setShortDescription("The remote engine boots (SNMPv3).");
      PropertyDescriptor remoteEngineId = new PropertyDescriptor("remoteEngineId", beanClass, "getRemoteEngineId", "setRemoteEngineId");
      remoteEngineId.setShortDescription("The Engine Id of the remote agent.");
      remoteEngineId.setHidden(true);
      PropertyDescriptor remoteEngineTime = new PropertyDescriptor("remoteEngineTime", beanClass, "getRemoteEngineTime", "setRemoteEngineTime");
      remoteEngineTime.setShortDescription("The remote engine time (SNMPv3).");
      PropertyDescriptor remoteHost = new PropertyDescriptor("remoteHost", beanClass, "getRemoteHost", "setRemoteHost");
      remoteHost.setShortDescription("The address of the remote host.  Domain names are resolved to IP addresses.");
      PropertyDescriptor remotePort = new PropertyDescriptor("remotePort", beanClass, "getRemotePort", "setRemotePort");
      remotePort.setShortDescription("The port where the remote SNMP agent is listening.");
      PropertyDescriptor requestId = new PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("The request-id to mark outgoing packets with.");
      requestId.setHidden(true);
      PropertyDescriptor SNMPVersion = new PropertyDescriptor("SNMPVersion", beanClass, "getSNMPVersion", "setSNMPVersion");
      SNMPVersion.setShortDescription("Version of SNMP used for outgoing requests.");
      // SNMPVersion is visible and is edited through the tags snmpverV1, snmpverV2c and snmpverV3
      // for the stored 1, 2 and 3.
      SNMPVersion.setPropertyEditorClass(SnmpmgrSNMPVersionPropertyEditor.class);
      PropertyDescriptor storeWalkObjects = new PropertyDescriptor("storeWalkObjects", beanClass, "isStoreWalkObjects", "setStoreWalkObjects");
      storeWalkObjects.setShortDescription("Tells the component whether or not to store returned objects.");
      PropertyDescriptor timeout = new PropertyDescriptor("timeout", beanClass, "getTimeout", "setTimeout");
      timeout.setShortDescription("A timeout for the component.");
      PropertyDescriptor user = new PropertyDescriptor("user", beanClass, "getUser", "setUser");
      user.setShortDescription("The user name used for SNMPv3 authentication.");
      PropertyDescriptor walkLimit = new PropertyDescriptor("walkLimit", beanClass, "getWalkLimit", "setWalkLimit");
      walkLimit.setShortDescription("The limit of oid's returned in a walk.");

      // Every descriptor built above appears here exactly once, and one built but left out would
      // be unknown to tools. Removing a getter or setter from Snmpmgr makes the whole method fail
      // rather than dropping a single entry.
      PropertyDescriptor[] pds = new PropertyDescriptor[] {acceptData, active, authenticationPassword, authenticationProtocol, community, encryptionAlgorithm, encryptionPassword, errorDescription, errorIndex, errorStatus, localEngineId, localHost, localPort, objects, remoteEngineBoots, remoteEngineId, remoteEngineTime, remoteHost, remotePort, requestId, SNMPVersion, storeWalkObjects, timeout, user, walkLimit, About, RuntimeLicense };
      return pds;
      }
    }
    catch (IntrospectionException e) {
      // Returning null tells the introspector to fall back on automatic analysis of Snmpmgr, so
      // one mismatch loses every description, hidden flag and custom editor at once. The printed
      // stack trace is the only sign of it.
      e.printStackTrace();
      return null;
    }
  }

}
