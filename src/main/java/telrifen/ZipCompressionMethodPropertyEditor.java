/*
 * Lets bean tools edit Zip's compressionMethod as a named choice. The tags and values arrays run
 * in parallel, so getAsText maps a code to its tag (an unknown code gives "") and setAsText maps
 * an exact, case-sensitive tag back to its code, rejecting any other text.
 */
package telrifen;

import java.beans.PropertyEditorSupport;

public class ZipCompressionMethodPropertyEditor extends PropertyEditorSupport {
  private static String[] tags = {
    "cmDeflate",
    "cmPPMd",
    "cmBzip2",
  };
  private static int[] values = {
    Zip.cmDeflate,
    Zip.cmPPMd,
    Zip.cmBzip2,
  };
  public String[] getTags() { return tags; }
  public String getJavaInitializationString() { return getValue().toString(); }
  public String getAsText() {
    int value = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (value == values[i]) return tags[i];
    }
    return "";
  }
  public void setAsText(String s) throws IllegalArgumentException{
    for (int i = 0; i < tags.length; i++) {
      if (s.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
