/*
 * Describes Zcompress to bean builder tools: icons by size, and six property descriptors in which
 * About and RuntimeLicense get custom editors and the two byte-data properties are hidden.
 */
package telrifen;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZcompressBeanInfo extends SimpleBeanInfo {

  /**
   * Every descriptor below is resolved against this class, so each accessor name has to match a
   * Zcompress method.
   */
  Class beanClass = Zcompress.class;
  

  public ZcompressBeanInfo() {
  }

  public Image getIcon(int iconType) {
    Image img = null;
    // Mono requests get the same color images as color requests of the same size; any other icon
    // type returns null.
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        img = loadImage("img/gif16c/zcompress.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32:
        img = loadImage("img/gif32c/zcompress.gif");
        break;
      case BeanInfo.ICON_MONO_16x16:
        img = loadImage("img/gif16c/zcompress.gif");
        break;
      case BeanInfo.ICON_MONO_32x32:
        img = loadImage("img/gif32c/zcompress.gif");
        break;
    }

    return img;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _About = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _About.setPropertyEditorClass(ZcompressAboutPropertyEditor.class);

      PropertyDescriptor _RuntimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _RuntimeLicense.setPropertyEditorClass(ZcompressRuntimeLicensePropertyEditor.class);


PropertyDescriptor _archiveFile = new PropertyDescriptor("archiveFile", beanClass,"getArchiveFile", "setArchiveFile");
_archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");

PropertyDescriptor _fileDecompressedName = new PropertyDescriptor("fileDecompressedName", beanClass,"getFileDecompressedName", "setFileDecompressedName");
_fileDecompressedName.setShortDescription("File name to decompress to, or compress from.");

PropertyDescriptor _fileInputData = new PropertyDescriptor("fileInputData", beanClass,"getFileInputData", "setFileInputData");
_fileInputData.setShortDescription("The data of the file to be compressed.");
_fileInputData.setHidden(true);

// The read method is null because Zcompress has no getZCompressData, which makes this a write-only
// property.
PropertyDescriptor _ZCompressData = new PropertyDescriptor("ZCompressData", beanClass,null, "setZCompressData");
_ZCompressData.setShortDescription("(Decompression only) The LZC compressed file contents as a byte array.");
_ZCompressData.setHidden(true);


      return new PropertyDescriptor[] {_archiveFile,_fileDecompressedName,_fileInputData,_ZCompressData,_About, _RuntimeLicense };
    } catch (IntrospectionException e) {
      // If an accessor name fails to resolve, the IntrospectionException is printed and null is
      // returned, which lets the Introspector fall back to reflection for this bean's properties.
      e.printStackTrace();
    }
    return null;
  }

}
