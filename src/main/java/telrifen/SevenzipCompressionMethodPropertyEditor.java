package telrifen;

import java.beans.PropertyEditorSupport;

/**
 * SevenzipCompressionMethodPropertyEditor.java
 *
 * Custom property editor for the CompressionMethod property of Sevenzip.
 * It provides a list of valid enumeration options.
 *
 */
public class SevenzipCompressionMethodPropertyEditor extends PropertyEditorSupport {
  /* The string names of each option value. */
  private static String[] tagNames = {
    "cmszLzma",
    "cmszBzip2",
    "cmszDelta",
    "cmszCopy",
    "cmszDeflate",
    "cmszLzma2"
  };

  /* The integer values for each option. */
  private static int[] tagValues = {
    0,
    1,
    2,
    3,
    4,
    5
  };

  /**
   * Tells visual builders that user can choose from a list of options.
   */
  public String[] getTags() {
    return tagNames;
  }

  /**
   * Overridden to return a Java initialization string for the current property value.
   */
  public String getJavaInitializationString() {
    // Emits the bare integer (for example 5 for cmszLzma2), because the property itself is an int.
    return getValue().toString();
  }

  /**
   * Overridden so that we can display the property's name.
   */
  public String getAsText() {
    // Names and values are paired by index, so both arrays must keep the same length and order. A
    // value with no match shows as an empty string.
    int curValue = ((Integer) getValue()).intValue();
    for (int i = 0; i < tagValues.length; i++) {
      if (curValue == tagValues[i]) {
        return tagNames[i];
      }
    }
    return "";
  }

  /**
   * Overridden so that we can set the property's name.
   */
  public void setAsText(String newName) throws IllegalArgumentException {
    for (int i = 0; i < tagNames.length; i++) {
      if (newName.equals(tagNames[i])) {
        setValue(new Integer(tagValues[i]));
        return;
      }
    }
    // Matching is exact and case-sensitive. A null name throws NullPointerException before this
    // point.
    throw new IllegalArgumentException("bad property value");
  }
}
