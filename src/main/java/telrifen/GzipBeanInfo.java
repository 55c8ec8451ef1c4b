/*
 * Supplies JavaBeans design-time information for Gzip: an icon for each requested kind and an
 * explicit list of thirteen properties, each bound by name to accessors on Gzip. A null read or
 * write method makes a property write-only or read-only. Raw byte data, the stored date and the
 * decompressed size are marked hidden. CompressionMethod, About and RuntimeLicense get their own
 * property editors. If any named accessor cannot be resolved, the list comes back as null and the
 * Introspector falls back to reflection.
 */
package telrifen;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * <p>
 * Defines additional design time information for Gzip.
 * </p>
 **/
public class GzipBeanInfo extends SimpleBeanInfo {

	/**
	 * Every descriptor below looks up its named getter and setter on this class.
	 */
	Class beanClass = Gzip.class;
	
	/**
	 * Monochrome kinds reuse the color image of the same size, and any other kind returns null,
	 * meaning no icon.
	 */
	public Image getIcon(int iconType)  {
		switch (iconType) {
			case BeanInfo.ICON_COLOR_16x16 :
				return loadImage("img/gif16c/gzip.gif");
			case BeanInfo.ICON_COLOR_32x32  :
				return loadImage("img/gif32c/gzip.gif");
			case BeanInfo.ICON_MONO_16x16 :
				return loadImage("img/gif16c/gzip.gif");
			case BeanInfo.ICON_MONO_32x32  :
				return loadImage("img/gif32c/gzip.gif");
		}
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			about.setPropertyEditorClass(GzipAboutPropertyEditor.class);
			PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			runtimeLicense.setPropertyEditorClass(GzipRuntimeLicensePropertyEditor.class);
			PropertyDescriptor archiveFile = new PropertyDescriptor("archiveFile", beanClass, "getArchiveFile", "setArchiveFile");
			archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");
			// Both compression settings are int properties, which the Gzip constructor sets by
			// default to level 4 and cmDeflate.
			PropertyDescriptor compressionLevel = new PropertyDescriptor("compressionLevel", beanClass, "getCompressionLevel", "setCompressionLevel");
			compressionLevel.setShortDescription("The compression level to use.");
			PropertyDescriptor compressionMethod = new PropertyDescriptor("compressionMethod", beanClass, "getCompressionMethod", "setCompressionMethod");
			compressionMethod.setShortDescription("The compression method for the component to use.");
			// This editor shows the int values 0 and 1 as cmDeflate and cmLZCCompress, matching
			// the Gzip constants.
			compressionMethod.setPropertyEditorClass(GzipCompressionMethodPropertyEditor.class);
			PropertyDescriptor extractToPath = new PropertyDescriptor("extractToPath", beanClass, "getExtractToPath", "setExtractToPath");
			extractToPath.setShortDescription("A base path to decompress to.");
			// Read-only, because the descriptor names no setter; it reports the date stored in the
			// archive.
			PropertyDescriptor fileCompressedDate = new PropertyDescriptor("fileCompressedDate", beanClass, "getFileCompressedDate", null);
			fileCompressedDate.setShortDescription("The date and time of the compressed file, as stored within the gzip archive.");
			fileCompressedDate.setHidden(true);
			PropertyDescriptor fileCompressedName = new PropertyDescriptor("fileCompressedName", beanClass, "getFileCompressedName", "setFileCompressedName");
			fileCompressedName.setShortDescription("Filename, as stored inside of the archive.");
			PropertyDescriptor fileDecompressedName = new PropertyDescriptor("fileDecompressedName", beanClass, "getFileDecompressedName", "setFileDecompressedName");
			fileDecompressedName.setShortDescription("File name to decompress to, or compress from.");
			// Read-only for the same reason, and hidden like the date.
			PropertyDescriptor fileDecompressedSize = new PropertyDescriptor("fileDecompressedSize", beanClass, "getFileDecompressedSize", null);
			fileDecompressedSize.setShortDescription("Gets the size of the file, as decompressed outside the archive.");
			fileDecompressedSize.setHidden(true);
			PropertyDescriptor fileInputData = new PropertyDescriptor("fileInputData", beanClass, "getFileInputData", "setFileInputData");
			fileInputData.setShortDescription("The data of the file to be compressed.");
			fileInputData.setHidden(true);
			// Write-only, because Gzip offers only setGzipData for this data.
			PropertyDescriptor gzipData = new PropertyDescriptor("gzipData", beanClass, null, "setGzipData");
			gzipData.setShortDescription("(Decompression only) The gzip file contents as a byte array.");
			gzipData.setHidden(true);
			PropertyDescriptor hasMoreData = new PropertyDescriptor("hasMoreData", beanClass, "isHasMoreData", null);
			hasMoreData.setShortDescription("Shows whether or not there is more data in the gzip archive.");

			// The data properties come first, and About and RuntimeLicense are placed last.
			return new PropertyDescriptor[] { 
				archiveFile, 
				compressionLevel, 
				compressionMethod, 
				extractToPath, 
				fileCompressedDate, 
				fileCompressedName, 
				fileDecompressedName, 
				fileDecompressedSize, 
				fileInputData, 
				gzipData, 
				hasMoreData, 
				about, 
				runtimeLicense, 
			};

		} catch (IntrospectionException ex) {
			// Reached when an accessor name does not resolve; the trace is printed and null is
			// returned, so no partial list is ever exposed.
			ex.printStackTrace();	
		}
		return null;
	}

}
