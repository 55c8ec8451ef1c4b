/*
 * Lets bean tools pick Zip's encryption algorithm by name. The tags and values arrays run in
 * parallel: getAsText returns the tag at the position of the current code, or "" if none matches,
 * and setAsText accepts only an exact tag and throws IllegalArgumentException for anything else.
 */
package telrifen;

import java.beans.PropertyEditorSupport;

public class ZipEncryptionAlgorithmPropertyEditor extends PropertyEditorSupport {
  private static String[] tags = {
    "eaDefault",
    "eaAESWeak",
    "eaAESStrong",
    "eaAESMaximum",
  };
  private static int[] values = {
    Zip.eaDefault,
    Zip.eaAESWeak,
    Zip.eaAESStrong,
    Zip.eaAESMaximum,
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
