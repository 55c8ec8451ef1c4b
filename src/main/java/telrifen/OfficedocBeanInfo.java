/*
 * Describes Officedoc to JavaBeans tools. It supplies icons by kind and one descriptor per exposed
 * property, giving its getter, optional setter, short description and hidden flag. About and
 * RuntimeLicense get dedicated property editor classes, so builders show them through those
 * editors. Descriptors are built anew on each call. If any descriptor cannot be built, the whole
 * array is lost and null is returned, which the JavaBeans Introspector treats as a request to fall
 * back to reflection.
 */
package telrifen;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class OfficedocBeanInfo extends SimpleBeanInfo {

  Class beanClass = Officedoc.class;

  /**
   * SimpleBeanInfo.loadImage resolves these paths as resources relative to this class.
   */
  public Image getIcon(int iconType)
  {
    // Mono requests reuse the color images, both 16-pixel kinds share one file and both 32-pixel
    // kinds share another; any other icon kind yields null.
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/officedoc.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/officedoc.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/officedoc.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/officedoc.gif");
      default:
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try {

      PropertyDescriptor p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11;
      PropertyDescriptor p12, p13, p14, p15, p16, p22, p23;

      // PropertyEditorClass

      p22 = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The About editor reads license codes and details for display; the RuntimeLicense editor
      // shows the machine key.
      p22.setPropertyEditorClass(OfficedocAboutPropertyEditor.class);
      p23 = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      p23.setPropertyEditorClass(OfficedocRuntimeLicensePropertyEditor.class);
      // Collection properties

      p0 = new PropertyDescriptor("contentTypes", beanClass, "getContentTypes", null);
      p0.setShortDescription("Collection of content type entries.");
      p1 = new PropertyDescriptor("namespaces", beanClass, "getNamespaces", null);
      p1.setShortDescription("Collection of namespaces in the current namespace stack.");
      // Hidden descriptors are left out of ordinary property sheets: namespaces, partData,
      // XAttributes and XChildren.
      p1.setHidden(true);

      // Normal properties

      p2 = new PropertyDescriptor("packagePath", beanClass, "getPackagePath", "setPackagePath");
      p2.setShortDescription("The path to the Open XML package file.");
      p3 = new PropertyDescriptor("packageProperties", beanClass, "getPackageProperties", null);
      p3.setShortDescription("Collection of core/app/custom metadata properties associated with the archive.");
      // PropertyDescriptor matches the setter to the getter's byte[] type, so the String and
      // ranged setPartData overloads are not picked here.
      p4 = new PropertyDescriptor("partData", beanClass, "getPartData", "setPartData");
      p4.setShortDescription("The contents of the currently selected part.");
      p4.setHidden(true);
      p5 = new PropertyDescriptor("partName", beanClass, "getPartName", "setPartName");
      p5.setShortDescription("The name of the currently selected part.");
      p6 = new PropertyDescriptor("relationships", beanClass, "getRelationships", null);
      p6.setShortDescription("Collection of Relationships in the current relationships (*.rels) file.");
      // The boolean validate property uses the is-prefix getter required by bean naming rules.
      p7 = new PropertyDescriptor("validate", beanClass, "isValidate", "setValidate");
      p7.setShortDescription("When True, the parser checks that the document consists of well-formed XML.");
      p8 = new PropertyDescriptor("XAttributes", beanClass, "getXAttributes", null);
      p8.setShortDescription("A collection of attributes of the current element.");
      p8.setHidden(true);
      p9 = new PropertyDescriptor("XChildren", beanClass, "getXChildren", null);
      p9.setShortDescription("Collection of child elements of the current element.");
      p9.setHidden(true);
      p10 = new PropertyDescriptor("XElement", beanClass, "getXElement", null);
      p10.setShortDescription("The name of the current element.");
      p11 = new PropertyDescriptor("XNamespace", beanClass, "getXNamespace", null);
      p11.setShortDescription("The namespace of the current element.");
      p12 = new PropertyDescriptor("XParent", beanClass, "getXParent", null);
      p12.setShortDescription("The parent of the current element.");
      p13 = new PropertyDescriptor("XPath", beanClass, "getXPath", "setXPath");
      p13.setShortDescription("Provides a way to point to a specific element in the document.");
      p14 = new PropertyDescriptor("XPrefix", beanClass, "getXPrefix", null);
      p14.setShortDescription("The prefix of the current element.");
      p15 = new PropertyDescriptor("XSubTree", beanClass, "getXSubTree", null);
      p15.setShortDescription("A snapshot of the current element in the document.");
      p16 = new PropertyDescriptor("XText", beanClass, "getXText", null);
      p16.setShortDescription("The text of the current element.");

      // Builders receive properties in this array order, with About and RuntimeLicense last.
      PropertyDescriptor rv[] = {p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p22, p23};
      return rv;
    } catch (IntrospectionException e) {
      e.printStackTrace();
      return null;
    }
  }


}
