/*
 * Supplies the JavaBeans design-time view of Bzip2: an icon for each requested kind and an
 * explicit property list. Each descriptor is bound by name to accessor methods on Bzip2, so if any
 * named accessor cannot be found, descriptor construction fails. That failure is caught, and the
 * whole list comes back as null, which leaves the Introspector to analyze the class by reflection
 * instead.
 */
package telrifen;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * <p>
 * Defines additional design time information for Bzip2.
 * </p>
 **/
public class Bzip2BeanInfo extends SimpleBeanInfo {

	/**
	 * Class against which every descriptor below resolves its named getter and setter.
	 */
	Class beanClass = Bzip2.class;
	
	/**
	 * Monochrome kinds load the same files as the color kind of equal size, for example
	 * ICON_MONO_32x32 gives the 32-pixel color image; any other iconType falls through to null,
	 * meaning no icon.
	 */
	public Image getIcon(int iconType)  {
		switch (iconType) {
			case BeanInfo.ICON_COLOR_16x16 :
				return loadImage("img/gif16c/bzip2.gif");
			case BeanInfo.ICON_COLOR_32x32  :
				return loadImage("img/gif32c/bzip2.gif");
			case BeanInfo.ICON_MONO_16x16 :
				return loadImage("img/gif16c/bzip2.gif");
			case BeanInfo.ICON_MONO_32x32  :
				return loadImage("img/gif32c/bzip2.gif");
		}
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			about.setPropertyEditorClass(Bzip2AboutPropertyEditor.class);
			PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			runtimeLicense.setPropertyEditorClass(Bzip2RuntimeLicensePropertyEditor.class);
			PropertyDescriptor archiveFile = new PropertyDescriptor("archiveFile", beanClass, "getArchiveFile", "setArchiveFile");
			archiveFile.setShortDescription("The name of the zip, gzip, tar, or jar archive.");
			// Passing null as the read method makes bzip2Data write-only, while hasMoreData below
			// passes null as the write method and is read-only.
			PropertyDescriptor bzip2Data = new PropertyDescriptor("bzip2Data", beanClass, null, "setBzip2Data");
			bzip2Data.setShortDescription("(Decompression only) The bzip2 file contents as a byte array.");
			// Hidden marks the raw byte properties as intended for tool use rather than for
			// display to users.
			bzip2Data.setHidden(true);
			PropertyDescriptor extractToPath = new PropertyDescriptor("extractToPath", beanClass, "getExtractToPath", "setExtractToPath");
			extractToPath.setShortDescription("A base path to decompress to.");
			PropertyDescriptor fileDecompressedName = new PropertyDescriptor("fileDecompressedName", beanClass, "getFileDecompressedName", "setFileDecompressedName");
			fileDecompressedName.setShortDescription("File name to decompress to, or compress from.");
			PropertyDescriptor fileInputData = new PropertyDescriptor("fileInputData", beanClass, "getFileInputData", "setFileInputData");
			fileInputData.setShortDescription("The data of the file to be compressed.");
			fileInputData.setHidden(true);
			PropertyDescriptor hasMoreData = new PropertyDescriptor("hasMoreData", beanClass, "isHasMoreData", null);
			hasMoreData.setShortDescription("Shows whether or not there is more data in the bzip2 archive.");

			// The data properties come first in this order, with About and RuntimeLicense placed
			// last.
			return new PropertyDescriptor[] { 
				archiveFile, 
				bzip2Data, 
				extractToPath, 
				fileDecompressedName, 
				fileInputData, 
				hasMoreData, 
				about, 
				runtimeLicense, 
			};

		} catch (IntrospectionException ex) {
			// Reached when a named accessor is missing or does not fit; the trace is printed and
			// the method falls through to return null.
			ex.printStackTrace();	
		}
		return null;
	}

}
