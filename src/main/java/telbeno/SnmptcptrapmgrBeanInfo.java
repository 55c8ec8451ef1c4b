/*
 * Tells JavaBeans introspection and builder tools how to present the Snmptcptrapmgr bean: which
 * icon to show and which properties it has. getIcon picks an image by size for each of the four
 * standard icon kinds. getPropertyDescriptors ties each property name to its accessor methods on
 * beanClass, adds short descriptions, hides some properties and attaches custom editors to About
 * and RuntimeLicense.
 */
package telbeno;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SnmptcptrapmgrBeanInfo extends SimpleBeanInfo {

    /**
     * Each descriptor looks up its getter and setter names on this class, so renaming a bean
     * method without updating the strings below makes construction throw.
     */
    Class beanClass = Snmptcptrapmgr.class;

    public Image getIcon(int iconKind) {
        // Color and mono requests of the same size load the same image, so a 16x16 mono request
        // returns the 16-pixel color gif.
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
              return loadImage("img/gif16c/snmptcptrapmgr.gif");
            case BeanInfo.ICON_COLOR_32x32:
              return loadImage("img/gif32c/snmptcptrapmgr.gif");
            case BeanInfo.ICON_MONO_16x16:
              return loadImage("img/gif16c/snmptcptrapmgr.gif");
                case BeanInfo.ICON_MONO_32x32:
              return loadImage("img/gif32c/snmptcptrapmgr.gif");
        }
        // Any other icon kind gets null, which tells the caller that no icon of that kind exists.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {

    PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
    _about.setPropertyEditorClass(SnmptcptrapmgrAboutPropertyEditor.class);
    PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
    _runtimeLicense.setPropertyEditorClass(SnmptcptrapmgrRuntimeLicensePropertyEditor.class);
      
      PropertyDescriptor _acceptData = new PropertyDescriptor("acceptData", beanClass, "isAcceptData", "setAcceptData");
      _acceptData.setShortDescription("Enables or disables data reception.");
      // A hidden property can still be set in code, but builder tools leave it out of their normal
      // property views.
      _acceptData.setHidden(true);
      PropertyDescriptor _active = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      _active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      _active.setHidden(true);
      PropertyDescriptor _localEngineId = new PropertyDescriptor("localEngineId", beanClass, "getLocalEngineId", "setLocalEngineId");
      _localEngineId.setShortDescription("The Engine Id (for SNMPv3).");
      _localEngineId.setHidden(true);
      PropertyDescriptor _localHost = new PropertyDescriptor("localHost", beanClass, "getLocalHost", "setLocalHost");
      _localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor _localPort = new PropertyDescriptor("localPort", beanClass, "getLocalPort", "setLocalPort");
      _localPort.setShortDescription("The port in the local host where the component is bound to.");
      // A null setter name makes objects read-only to introspection.
      PropertyDescriptor _objects = new PropertyDescriptor("objects", beanClass, "getObjects", null);
      _objects.setShortDescription("The objects in the current request.");
      PropertyDescriptor _requestId = new PropertyDescriptor("requestId", beanClass, "getRequestId", "setRequestId");
      _requestId.setShortDescription("The request-id to mark outgoing packets with.");
      _requestId.setHidden(true);
      PropertyDescriptor _SSLAuthenticateClients = new PropertyDescriptor("SSLAuthenticateClients", beanClass, "isSSLAuthenticateClients", "setSSLAuthenticateClients");
      _SSLAuthenticateClients.setShortDescription("If true, the server asks the client(s) for a certificate.");
      PropertyDescriptor _SSLCert = new PropertyDescriptor("SSLCert", beanClass, "getSSLCert", "setSSLCert");
      _SSLCert.setShortDescription("The certificate to be used during SSL negotiation.");
      PropertyDescriptor _SSLEnabled = new PropertyDescriptor("SSLEnabled", beanClass, "isSSLEnabled", "setSSLEnabled");
      _SSLEnabled.setShortDescription("Whether TLS/SSL is enabled.");
      _SSLEnabled.setHidden(true);

      // About and RuntimeLicense are built first but placed last in the returned array.
      return new PropertyDescriptor[] { _acceptData, _active, _localEngineId, _localHost, _localPort, _objects, _requestId, _SSLAuthenticateClients, _SSLCert, _SSLEnabled , _about, _runtimeLicense};

    }
    catch (IntrospectionException e) { 
      // If any accessor is missing, the whole array is dropped, and returning null makes the
      // Introspector fall back to reflection for the bean's properties.
      e.printStackTrace();
      return null;
    }

    }

}
