/*
 * Edits streamFormat through parallel tag and value arrays matching Zipstream's sf constants, so a
 * property sheet shows names such as sfGzip instead of 2.
 */
package telrifen;

import java.beans.PropertyEditorSupport;

public class ZipstreamStreamFormatPropertyEditor extends PropertyEditorSupport {
  private static String tags[] = { "sfDeflate", "sfZlib", "sfGzip" };

  private static int values[] = { 0, 1, 2 };

  @Override
  public String[] getTags() {
    return tags;
  }

  @Override
  public String getJavaInitializationString() {
    // Writes the integer literal, for example "2" for sfGzip, not the constant name.
    return getValue().toString();
  }

  @Override
  public String getAsText() {
    int val = ((Integer) getValue()).intValue();
    for (int i = 0; i < values.length; i++)
      if (val == values[i])
        return tags[i];
    // A value outside 0 to 2 shows as empty text.
    return "";
  }

  @Override
  public void setAsText(String s) throws IllegalArgumentException {
    // Names must match exactly, including case; anything else, such as "SFZLIB", throws.
    for (int i = 0; i < tags.length; i++)
      if (s.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    throw new IllegalArgumentException("bad property value");
  }
}
