/*
 * Describes the Snmptrapmgr bean to java.beans introspection: the icons a builder may show, and a
 * fixed set of properties with their accessor names, descriptions, editors and hidden flags.
 * getPropertyDescriptors builds new descriptors on every call. It returns null if any accessor
 * name fails to resolve, and the Introspector then falls back to plain reflection.
 */
package telbeno;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

//CHECKSTYLE:OFF
/*
 * Snmptrapmgr Bean Descriptor
 */
public class SnmptrapmgrBeanInfo extends SimpleBeanInfo {

  /**
   * Every descriptor is resolved against this class, so renaming an accessor in Snmptrapmgr
   * without changing the names below makes getPropertyDescriptors return null.
   */
  Class beanClass = Snmptrapmgr.class;

  public Image getIcon(int iconType) {
    switch (iconType) {
      // Colour and mono requests of the same size share one image; any other icon type gets null,
      // meaning no icon.
      case java.beans.BeanInfo.ICON_COLOR_16x16: case java.beans.BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/snmptrapmgr.gif");
      case java.beans.BeanInfo.ICON_COLOR_32x32: case java.beans.BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/snmptrapmgr.gif");
      default: return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor about = new PropertyDescriptor ("About", beanClass, "getAbout", "setAbout");
      about.setPropertyEditorClass(SnmptrapmgrAboutPropertyEditor.class);
      PropertyDescriptor runtimeLicense = new PropertyDescriptor ("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(SnmptrapmgrRuntimeLicensePropertyEditor.class);
      PropertyDescriptor acceptData = new PropertyDescriptor ("acceptData", beanClass, "isAcceptData", "setAcceptData");
      acceptData.setShortDescription("Enables or disables data reception.");
      acceptData.setHidden(true);
      PropertyDescriptor active = new PropertyDescriptor ("active", beanClass, "isActive", "setActive");
      active.setShortDescription("Enables or disables sending and receiving of SNMP packets.");
      active.setHidden(true);
      // setLocalEngineId has several overloads; PropertyDescriptor picks the one whose single
      // parameter matches the getter's byte[] type.
      PropertyDescriptor localEngineId = new PropertyDescriptor ("localEngineId", beanClass, "getLocalEngineId", "setLocalEngineId");
      localEngineId.setShortDescription("The Engine Id (for SNMPv3).");
      localEngineId.setHidden(true);
      PropertyDescriptor localHost = new PropertyDescriptor ("localHost", beanClass, "getLocalHost", "setLocalHost");
      localHost.setShortDescription("The name of the local host or user-assigned IP interface through which connections are initiated or accepted.");
      PropertyDescriptor localPort = new PropertyDescriptor ("localPort", beanClass, "getLocalPort", "setLocalPort");
      localPort.setShortDescription("The port in the local host where the component is bound to.");
      // A null write method makes objects read-only.
      PropertyDescriptor objects = new PropertyDescriptor ("objects", beanClass, "getObjects", null);
      objects.setShortDescription("The objects in the current request.");
      // Both accessors use int, although Snmptrapmgr widens the value to a long for the core.
      PropertyDescriptor requestId = new PropertyDescriptor ("requestId", beanClass, "getRequestId", "setRequestId");
      requestId.setShortDescription("The request-id to mark outgoing packets with.");
      requestId.setHidden(true);

      
      PropertyDescriptor[] pds = new PropertyDescriptor [] {
        acceptData,
        active,
        localEngineId,
        localHost,
        localPort,
        objects,
        requestId,
        about,
        runtimeLicense,
        
      };
      return pds;
    }
    catch (IntrospectionException e) {
      // The failure is only printed; callers see null for the whole descriptor set, not a partial
      // list.
      e.printStackTrace();
      return null;
    }
  }
}




//CHECKSTYLE:ON
