/*
 * Supplies JavaBeans metadata for the Sevenzip class so that visual builders can show it: an icon
 * for each requested icon type and a fixed set of property descriptors. getIcon maps the four
 * standard icon kinds onto two image files. getPropertyDescriptors binds each property name to
 * accessor methods on Sevenzip, adds short descriptions, and attaches custom editors for About,
 * RuntimeLicense and compressionMethod.
 */
package telrifen;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * SevenzipBeanInfo.java
 *
 * Provides bean information for the Sevenzip component.
 *
 */
public class SevenzipBeanInfo extends SimpleBeanInfo {
  /**
   * Every descriptor below resolves its getter and setter names by reflection against this class,
   * so renaming an accessor on Sevenzip means changing the matching string here.
   */
  Class beanClass = Sevenzip.class;

  /**
   * Overridden to return icon.
   */
  public java.awt.Image getIcon(int iconType) {
    // The mono requests get the same image as the colour request of the same size; any other icon
    // type returns null, which under the SimpleBeanInfo convention means no icon is offered.
    switch (iconType) {
      case BeanInfo.ICON_COLOR_16x16:
        return loadImage("img/gif16c/sevenzip.gif");
      case BeanInfo.ICON_COLOR_32x32:
        return loadImage("img/gif32c/sevenzip.gif");
      case BeanInfo.ICON_MONO_16x16:
        return loadImage("img/gif16c/sevenzip.gif");
      case BeanInfo.ICON_MONO_32x32:
        return loadImage("img/gif32c/sevenzip.gif");
      default:
        return null;
    }
  }
 
  /**
   * Overridden to enable property customizers.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // The PropertyDescriptor constructor looks up the named methods on beanClass at once, so a
      // missing or mistyped accessor throws IntrospectionException and ends the whole method in
      // the catch below.
      PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      _about.setPropertyEditorClass(SevenzipAboutPropertyEditor.class);
      PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      _runtimeLicense.setPropertyEditorClass(SevenzipRuntimeLicensePropertyEditor.class);
      PropertyDescriptor _archiveFile = new PropertyDescriptor("archiveFile", beanClass, "getArchiveFile", "setArchiveFile");
      _archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");
      PropertyDescriptor _compressionLevel = new PropertyDescriptor("compressionLevel", beanClass, "getCompressionLevel", "setCompressionLevel");
      _compressionLevel.setShortDescription("The compression level to use.");
      PropertyDescriptor _compressionMethod = new PropertyDescriptor("compressionMethod", beanClass, "getCompressionMethod", "setCompressionMethod");
      _compressionMethod.setShortDescription("Used to set the method of compression.");
      _compressionMethod.setPropertyEditorClass(SevenzipCompressionMethodPropertyEditor.class);
      PropertyDescriptor _excludedFiles = new PropertyDescriptor("excludedFiles", beanClass, "getExcludedFiles", "setExcludedFiles");
      _excludedFiles.setShortDescription("A list of files to exclude.");
      PropertyDescriptor _extractToPath = new PropertyDescriptor("extractToPath", beanClass, "getExtractToPath", "setExtractToPath");
      _extractToPath.setShortDescription("A base path to decompress to.");
      // A null write method makes files read-only to builders.
      PropertyDescriptor _files = new PropertyDescriptor("files", beanClass, "getFiles", null);
      _files.setShortDescription("Collection of SevenZip archive files.");
      // Boolean properties are read through "is" getters rather than "get".
      PropertyDescriptor _overwriteFiles = new PropertyDescriptor("overwriteFiles", beanClass, "isOverwriteFiles", "setOverwriteFiles");
      _overwriteFiles.setShortDescription("Whether or not to overwrite files.");
      PropertyDescriptor _password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
      _password.setShortDescription("A password for the zip archive.");
      PropertyDescriptor _recurseSubdirectories = new PropertyDescriptor("recurseSubdirectories", beanClass, "isRecurseSubdirectories", "setRecurseSubdirectories");
      _recurseSubdirectories.setShortDescription("Whether or not to recurse into subdirectories.");
      // A null read method makes this property write-only, and setHidden keeps it out of the
      // builder's normal property sheet.
      PropertyDescriptor _sevenZipData = new PropertyDescriptor("sevenZipData", beanClass, null, "setSevenZipData");
      _sevenZipData.setShortDescription("(Decompression only) The seven zip file contents as a byte array.");
      _sevenZipData.setHidden(true);
      // Builders list the properties in this array's order, so About and RuntimeLicense appear
      // last.
      PropertyDescriptor[] pds = {_archiveFile, _compressionLevel, _compressionMethod, _excludedFiles, _extractToPath, _files, _overwriteFiles, _password, _recurseSubdirectories, _sevenZipData, _about, _runtimeLicense};
      return pds;
    }
    catch (IntrospectionException e) {
      // Returning null tells the Introspector to fall back to its own reflective analysis instead
      // of these descriptors.
      e.printStackTrace();
      return null;
    }
  }
}
