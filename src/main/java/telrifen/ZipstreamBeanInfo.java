/*
 * Describes Zipstream to bean builder tools with icons for each icon kind and seven property
 * descriptors, with custom editors for About, RuntimeLicense and streamFormat.
 */
package telrifen;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ZipstreamBeanInfo extends SimpleBeanInfo {
	Class beanClass = Zipstream.class;

	@Override
	public Image getIcon(int iconKind) {
		// The mono kinds reuse the color images; any other kind gets null.
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return loadImage("img/gif16c/zipstream.gif");

		case BeanInfo.ICON_COLOR_32x32:
			return loadImage("img/gif32c/zipstream.gif");

		case BeanInfo.ICON_MONO_16x16:
			return loadImage("img/gif16c/zipstream.gif");

		case BeanInfo.ICON_MONO_32x32:
			return loadImage("img/gif32c/zipstream.gif");

		}
		return null;
	}


	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Accessors are named explicitly; if any of them is missing the IntrospectionException
			// leads to null, which makes the Introspector fall back to its own reflection.
			PropertyDescriptor aboutDescriptor = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
			aboutDescriptor.setPropertyEditorClass(ZipstreamAboutPropertyEditor.class);
			PropertyDescriptor runtimeLicenseDescriptor = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
			runtimeLicenseDescriptor.setPropertyEditorClass(ZipstreamRuntimeLicensePropertyEditor.class);
			PropertyDescriptor closeBaseStreamDescriptor = new PropertyDescriptor("closeBaseStream", beanClass, "isCloseBaseStream", "setCloseBaseStream");
			closeBaseStreamDescriptor.setShortDescription("Whether or not to close the underlying stream.");
			PropertyDescriptor compressionLevelDescriptor = new PropertyDescriptor("compressionLevel", beanClass, "getCompressionLevel", "setCompressionLevel");
			compressionLevelDescriptor.setShortDescription("The compression level to use.");
			// Of the setInputData overloads, the one chosen is the one that takes the getter's
			// byte[] type.
			PropertyDescriptor inputDataDescriptor = new PropertyDescriptor("inputData", beanClass, "getInputData", "setInputData");
			inputDataDescriptor.setShortDescription("Specifies the data to compress or decompress.");
			inputDataDescriptor.setHidden(true);
			// No write method name, so outputData is read-only to tools.
			PropertyDescriptor outputDataDescriptor = new PropertyDescriptor("outputData", beanClass, "getOutputData", null);
			outputDataDescriptor.setShortDescription("The output data after compression or decompression.");
			outputDataDescriptor.setHidden(true);
			PropertyDescriptor streamFormatDescriptor = new PropertyDescriptor("streamFormat", beanClass, "getStreamFormat", "setStreamFormat");
			streamFormatDescriptor.setShortDescription("The stream format to use.");
			streamFormatDescriptor.setPropertyEditorClass(ZipstreamStreamFormatPropertyEditor.class);
			return new PropertyDescriptor[] { closeBaseStreamDescriptor, compressionLevelDescriptor,
					inputDataDescriptor, outputDataDescriptor, streamFormatDescriptor,
					aboutDescriptor, runtimeLicenseDescriptor };
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
