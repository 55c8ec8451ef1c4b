/*
 * Describes Zip to JavaBeans introspection. It supplies icons by kind and a fixed list of
 * properties with short descriptions, custom editors for the compression method, encryption
 * algorithm, About and RuntimeLicense properties, and a hidden zipData property. Because a list is
 * returned, tools show only these properties and not every getter they would otherwise find by
 * reflection.
 */
package telrifen;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZipBeanInfo extends SimpleBeanInfo {
  Class beanClass = Zip.class;

   /**
    * The mono icon kinds reuse the colour images; any other kind returns null.
    */
   public Image getIcon(int iconKind) {
      switch (iconKind) {
         case BeanInfo.ICON_COLOR_16x16:
            return loadImage("img/gif16c/zip.gif");
         case BeanInfo.ICON_COLOR_32x32:
            return loadImage("img/gif32c/zip.gif");
         case BeanInfo.ICON_MONO_16x16:
            return loadImage("img/gif16c/zip.gif");
         case BeanInfo.ICON_MONO_32x32:
            return loadImage("img/gif32c/zip.gif");
      }
      return null;
   }

   public PropertyDescriptor[] getPropertyDescriptors() {

      try {
         // Both accessor names must exist on Zip or the constructor throws IntrospectionException,
         // which is why Zip has a setAbout.
         PropertyDescriptor _about = new PropertyDescriptor("About",
            beanClass, "getAbout", "setAbout");
         _about.setPropertyEditorClass(ZipAboutPropertyEditor.class);

         PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense",
            beanClass, "getRuntimeLicense", "setRuntimeLicense");
         _runtimeLicense.setPropertyEditorClass(ZipRuntimeLicensePropertyEditor.class);

         PropertyDescriptor _archiveFile = new PropertyDescriptor("archiveFile", beanClass, "getArchiveFile", "setArchiveFile");
            _archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");
         PropertyDescriptor _compressionLevel = new PropertyDescriptor("compressionLevel", beanClass, "getCompressionLevel", "setCompressionLevel");
            _compressionLevel.setShortDescription("The compression level to use.");
         PropertyDescriptor _compressionMethod = new PropertyDescriptor("compressionMethod", beanClass, "getCompressionMethod", "setCompressionMethod");
            _compressionMethod.setShortDescription("The compression method to use.");
            _compressionMethod.setPropertyEditorClass(ZipCompressionMethodPropertyEditor.class);
         PropertyDescriptor _encryptionAlgorithm = new PropertyDescriptor("encryptionAlgorithm", beanClass, "getEncryptionAlgorithm", "setEncryptionAlgorithm");
            _encryptionAlgorithm.setShortDescription("The algorithm used to encrypt files written to the archive.");
            _encryptionAlgorithm.setPropertyEditorClass(ZipEncryptionAlgorithmPropertyEditor.class);
         PropertyDescriptor _excludedFiles = new PropertyDescriptor("excludedFiles", beanClass, "getExcludedFiles", "setExcludedFiles");
            _excludedFiles.setShortDescription("A list of files to exclude.");
         PropertyDescriptor _extractToPath = new PropertyDescriptor("extractToPath", beanClass, "getExtractToPath", "setExtractToPath");
            _extractToPath .setShortDescription("A base path to decompress to.");
         // A null setter name makes files read-only.
         PropertyDescriptor _files = new PropertyDescriptor("files", beanClass, "getFiles", null);
            _files.setShortDescription("Collection of Zip archive files.");
         PropertyDescriptor _overwriteFiles = new PropertyDescriptor("overwriteFiles", beanClass, "isOverwriteFiles", "setOverwriteFiles");
            _overwriteFiles.setShortDescription("Whether or not to overwrite files.");
         PropertyDescriptor _password = new PropertyDescriptor("password", beanClass, "getPassword", "setPassword");
            _password.setShortDescription("A password for the zip archive.");
         PropertyDescriptor _recurseSubdirectories = new PropertyDescriptor("recurseSubdirectories", beanClass, "isRecurseSubdirectories", "setRecurseSubdirectories");
            _recurseSubdirectories.setShortDescription("Whether or not to recurse into subdirectories.");
         PropertyDescriptor _zipComment = new PropertyDescriptor("zipComment", beanClass, "getZipComment", "setZipComment");
            _zipComment.setShortDescription("The comment for the entire zip file.");
         // The write method is looked up by the getter's type, byte[], so the offset/count and
         // String overloads of setZipData are not chosen.
         PropertyDescriptor _zipData = new PropertyDescriptor("zipData", beanClass, "getZipData", "setZipData");
            _zipData.setShortDescription("(Decompression only) The zip file contents as a byte array.");
            // Hidden from property sheets but still readable and writable through introspection.
            _zipData.setHidden(true);

         // Tools list the properties in this order, with About and RuntimeLicense last.
         PropertyDescriptor[] rvalue =
         {
            _archiveFile,
            _compressionLevel,
            _compressionMethod,
            _encryptionAlgorithm,
            _excludedFiles,
            _extractToPath,
            _files,
            _overwriteFiles,
            _password,
            _recurseSubdirectories,
            _zipComment,
            _zipData,
            _about,
        _runtimeLicense,

         };
         return rvalue;
      }
      catch (IntrospectionException ex) {
         // Returning null tells the Introspector to fall back to plain reflection for properties.
         ex.printStackTrace();
         return null;
      }
   }
}
