/*
 * Supplies the JavaBeans metadata for Tar: icons by icon kind, and ten property descriptors, each
 * bound to accessor methods on Tar.class by explicit name. A builder tool or Introspector calls
 * getIcon and getPropertyDescriptors. Building a descriptor checks that each named method exists
 * on Tar, so one missing or mistyped method fails the whole array and null is returned, which
 * Introspector treats as no explicit descriptors and falls back to reflection.
 */
package telrifen;

public class TarBeanInfo extends java.beans.SimpleBeanInfo {
   /**
    * Class against which every descriptor below resolves its method names.
    */
   Class tarClass = Tar.class;

   public TarBeanInfo() {
   }

   public java.awt.Image getIcon(int iconKind) {
      switch (iconKind) {
         case java.beans.BeanInfo.ICON_COLOR_16x16:   return loadImage("img/gif16c/tar.gif");
         case java.beans.BeanInfo.ICON_COLOR_32x32:   return loadImage("img/gif32c/tar.gif");
         // Mono requests load the same colour files as the colour case of the same size.
         case java.beans.BeanInfo.ICON_MONO_16x16:    return loadImage("img/gif16c/tar.gif");
         case java.beans.BeanInfo.ICON_MONO_32x32:    return loadImage("img/gif32c/tar.gif");
         // Any other kind gets null, meaning no icon.
         default: return null;
      }
   }

   public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
      try {
         java.beans.PropertyDescriptor pd_about = new java.beans.PropertyDescriptor("About",tarClass,"getAbout","setAbout");
         // A custom editor class replaces the default editor tools would pick for this property
         // type.
         pd_about.setPropertyEditorClass(TarAboutPropertyEditor.class);

         java.beans.PropertyDescriptor pd_runtimeLicense = new java.beans.PropertyDescriptor("RuntimeLicense",tarClass,"getRuntimeLicense","setRuntimeLicense");
         pd_runtimeLicense.setPropertyEditorClass(TarRuntimeLicensePropertyEditor.class);

         java.beans.PropertyDescriptor pd_archiveFile = new java.beans.PropertyDescriptor("archiveFile",tarClass,"getArchiveFile","setArchiveFile");
         pd_archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");

         java.beans.PropertyDescriptor pd_excludedFiles = new java.beans.PropertyDescriptor("excludedFiles",tarClass,"getExcludedFiles","setExcludedFiles");
         pd_excludedFiles.setShortDescription("A list of files to exclude.");

         java.beans.PropertyDescriptor pd_extractToPath = new java.beans.PropertyDescriptor("extractToPath",tarClass,"getExtractToPath","setExtractToPath");
         pd_extractToPath.setShortDescription("A base path to decompress to.");

         // A null write method exposes files as read-only.
         java.beans.PropertyDescriptor pd_files = new java.beans.PropertyDescriptor("files",tarClass,"getFiles",null);
         pd_files.setShortDescription("Collection of Tar archive files.");

         java.beans.PropertyDescriptor pd_overwriteFiles = new java.beans.PropertyDescriptor("overwriteFiles",tarClass,"isOverwriteFiles","setOverwriteFiles");
         pd_overwriteFiles.setShortDescription("Whether or not to overwrite files.");

         java.beans.PropertyDescriptor pd_recurseSubdirectories = new java.beans.PropertyDescriptor("recurseSubdirectories",tarClass,"isRecurseSubdirectories","setRecurseSubdirectories");
         pd_recurseSubdirectories.setShortDescription("Whether or not to recurse into subdirectories.");

         // A null read method makes tarData write-only, and setHidden keeps it off ordinary
         // property sheets.
         java.beans.PropertyDescriptor pd_tarData = new java.beans.PropertyDescriptor("tarData",tarClass,null,"setTarData");
         pd_tarData.setShortDescription("(Decompression only) The tar file contents as a byte array.");
         pd_tarData.setHidden(true);

         java.beans.PropertyDescriptor pd_useGzipCompression = new java.beans.PropertyDescriptor("useGzipCompression",tarClass,"isUseGzipCompression","setUseGzipCompression");
         pd_useGzipCompression.setShortDescription("Whether or not to use gzip compression.");

         // Array order is the listing order: the Tar settings first, then About and
         // RuntimeLicense, although those two are built first.
         java.beans.PropertyDescriptor[] pds = new java.beans.PropertyDescriptor[] {pd_archiveFile,pd_excludedFiles,pd_extractToPath,pd_files,pd_overwriteFiles,pd_recurseSubdirectories,pd_tarData,pd_useGzipCompression,pd_about,pd_runtimeLicense};         return pds;         

      }
      catch (java.beans.IntrospectionException e) {
         // The exception is only printed, then control reaches the null return.
         e.printStackTrace();
      }
      return null;
   }

}
