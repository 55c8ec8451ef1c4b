/*
 * Describes the Snmptcpagent bean to builder tools with icons by size and one descriptor per
 * property. Each descriptor is tied to named accessors on Snmptcpagent and may be hidden,
 * read-only or given a custom editor. Tools call getIcon and getPropertyDescriptors, and unlike
 * SnmpmgrBeanInfo this list includes TLS/SSL certificate properties and sysUpTime but no SNMPv3
 * credential properties.
 */
package telbeno;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SnmptcpagentBeanInfo extends SimpleBeanInfo {

  /**
   * PropertyDescriptor looks up each named method on this class, so renaming an accessor on
   * Snmptcpagent raises IntrospectionException.
   */
  Class beanClass = Snmptcpagent.class;

  /**
   * Monochrome requests reuse the colour image of the same size, and unknown kinds get null.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case BeanInfo.ICON_COLOR_16x16:
        // Paths resolve relative to this class's package through loadImage, which returns null
        // when the resource is absent.
        return loadImage("img/gif16c/snmptcpagent.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/snmptcpagent.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/snmptcpagent.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/snmptcpagent.gif");
      default: return null;
    }
  }

  /**
   * Creates new descriptors on each call and returns them in array order, with About and
   * RuntimeLicense last.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      {
      PropertyDescriptor About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      About.setPropertyEditorClass(SnmptcpagentAboutPropertyEditor.class);
      PropertyDescriptor RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      RuntimeLicense.setPropertyEditorClass(SnmptcpagentRuntimeLicensePropertyEditor.class);
      PropertyDescriptor acceptData = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
      acceptData.setShortDescription("Enables or disables data reception.");
      acceptData.setHidden(true);
      PropertyDescriptor active = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      active.setHidden(true);
      PropertyDescriptor localEngineId = new PropertyDescriptor("localEngineId", beanClass, "getLocalEngineId", "setLocalEngineId");
      localEngineId.setShortDescription("The Engine Id of the SNMP Agent.");
      localEngineId.setHidden(true);
      PropertyDescriptor localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The port in the local host where the component listens.");
      PropertyDescriptor objects = new PropertyDescriptor("objects", beanClass, "getObjects", null);
      objects.setShortDescription("The objects in the current request.");
      PropertyDescriptor requestId = new PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("The request-id to mark outgoing packets with.");
      requestId.setHidden(true);
      PropertyDescriptor SNMPVersion = new PropertyDescriptor("SNMPVersion", beanClass, "getSNMPVersion", "setSNMPVersion");
      SNMPVersion.setShortDescription("Version of SNMP used for outgoing requests (traps).");
      // Apart from About and RuntimeLicense, this is the only property given a custom editor.
      SNMPVersion.setPropertyEditorClass(SnmptcpagentSNMPVersionPropertyEditor.class);
      PropertyDescriptor SSLAcceptServerCert = new PropertyDescriptor("SSLAcceptServerCert", beanClass, "getSSLAcceptServerCert", "setSSLAcceptServerCert");
      SSLAcceptServerCert.setShortDescription("Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.");
      // Boolean flags use is-prefixed getters, and these explicit names must match Snmptcpagent
      // exactly.
      PropertyDescriptor SSLAuthenticateClients = new PropertyDescriptor("SSLAuthenticateClients", beanClass, "isSSLAuthenticateClients", "setSSLAuthenticateClients");
      SSLAuthenticateClients.setShortDescription("If true, the server asks the client(s) for a certificate.");
      PropertyDescriptor SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor SSLEnabled = new PropertyDescriptor("SSLEnabled", beanClass, "isSSLEnabled", "setSSLEnabled");
      SSLEnabled.setShortDescription("Whether TLS/SSL is enabled.");
      SSLEnabled.setHidden(true);
      // Passing null as the setter makes SSLServerCert read-only, like objects.
      PropertyDescriptor SSLServerCert = new PropertyDescriptor("SSLServerCert", beanClass, "getSSLServerCert", null);
      SSLServerCert.setShortDescription("The server certificate for the last established connection.");
      PropertyDescriptor sysUpTime = new PropertyDescriptor("sysUpTime", beanClass, "getSysUpTime", "setSysUpTime");
      // sysUpTime is hidden but writable, and its description gives the unit as hundredths of a
      // second, so 6000 means one minute.
      sysUpTime.setShortDescription("Time passed since the agent was initialized (in hundredths of a second).");
      sysUpTime.setHidden(true);

      // Lists all sixteen descriptors built above, once each, and any one left out here would be
      // invisible to tools.
      PropertyDescriptor[] pds = new PropertyDescriptor[] {acceptData, active, localEngineId, localHost, localPort, objects, requestId, SNMPVersion, SSLAcceptServerCert, SSLAuthenticateClients, SSLCert, SSLEnabled, SSLServerCert, sysUpTime, About, RuntimeLicense };
      return pds;
      }
    }
    catch (IntrospectionException e) {
      // A null return makes the introspector fall back on automatic analysis, which drops every
      // description, hidden flag and editor together.
      e.printStackTrace();
      return null;
    }
  }

}
