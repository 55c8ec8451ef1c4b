/*
 * Describes the Certmgr bean to builder tools: per-size icons and seven property descriptors, with
 * custom editors for About, RuntimeLicense and certStoreType.
 */
package telbeno;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CertmgrBeanInfo extends SimpleBeanInfo{

  Class beanClass = Certmgr.class;

  /**
   * Mono requests get the same colour GIFs as colour requests of the same size; any other icon
   * type gives null.
   */
  public Image getIcon(int iconType) {
    switch(iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/certmgr.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/certmgr.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/certmgr.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/certmgr.gif");
    }
    return null;
  }

  /**
   * If a named accessor cannot be found, IntrospectionException is printed and null is returned.
   * Under the BeanInfo contract, a null return lets the Introspector fall back to reflection.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
        PropertyDescriptor _About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
        _About.setPropertyEditorClass(CertmgrAboutPropertyEditor.class);

        PropertyDescriptor _RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
        _RuntimeLicense.setPropertyEditorClass(CertmgrRuntimeLicensePropertyEditor.class);

        PropertyDescriptor _cert = new PropertyDescriptor("cert", beanClass, "getCert", "setCert");
        _cert.setShortDescription("The current selected certificate.");

        // Passing null as the setter makes certExtensions read-only, and hidden keeps it off
        // ordinary property sheets.
        PropertyDescriptor _certExtensions = new PropertyDescriptor("certExtensions", beanClass, "getCertExtensions", null);
        _certExtensions.setShortDescription("A list of extensions used by the currently selected certificate.");
        _certExtensions.setHidden(true);

        // certStore is a byte[] and is hidden; its type is chosen through certStoreType and the
        // enum-style editor instead.
        PropertyDescriptor _certStore = new PropertyDescriptor("certStore", beanClass, "getCertStore", "setCertStore");
        _certStore.setShortDescription("The certificate store to search for certificates.");
        _certStore.setHidden(true);

        PropertyDescriptor _certStorePassword = new PropertyDescriptor("certStorePassword", beanClass, "getCertStorePassword", "setCertStorePassword");
        _certStorePassword.setShortDescription("The password for the certificate store (if any).");

        PropertyDescriptor _certStoreType = new PropertyDescriptor("certStoreType", beanClass, "getCertStoreType", "setCertStoreType");
        _certStoreType.setShortDescription("The type of certificate store for CertStore .");
        _certStoreType.setPropertyEditorClass(CertmgrCertStoreTypePropertyEditor.class);

        return new PropertyDescriptor[] {_cert, _certExtensions, _certStore, _certStorePassword, _certStoreType, _About, _RuntimeLicense};
    } catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }
}
