/*
 * Lets builder tools edit Gzip's compression method by name. tags and values are parallel arrays,
 * so the tag at index i stands for the int at index i.
 */
package telrifen;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for the compression method of Gzip.
 **/
public class GzipCompressionMethodPropertyEditor extends PropertyEditorSupport {

	private static String[] tags = {
    "cmDeflate",
    "cmLZCCompress",
};
	private static int[] values = {
    0,
    1,
};

	public String[] getTags() {
		return tags;
	}

	/**
	 * Emits the bare int, for example 1, as the Java source for the property.
	 */
	public String getJavaInitializationString() {
		return getValue().toString();
	}
	
	public String getAsText() {
		int selection = ((Integer)getValue()).intValue();
		// A value with no matching entry, such as 5, yields empty text.
		for (int i = 0; i < values.length; i++) {
			if (selection == values[i]) {
				return tags[i];
			}
		}
		return "";
	}
	
	public void setAsText(String text) throws IllegalArgumentException {
		// Matching is exact and case-sensitive, and any unknown text throws.
		for (int i = 0; i < tags.length; i++) {
			if (text.equals(tags[i])) {
				setValue(new Integer(values[i]));
				return;
			}
		}
		throw new IllegalArgumentException("bad property value");
	}
}
