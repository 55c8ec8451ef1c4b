/*
 * Maps the authentication protocol property between the integers 1 to 3 and their tag names by
 * shared array index, so property sheets offer names.
 */
package telbeno;

public class SnmptcpmgrAuthenticationProtocolPropertyEditor extends java.beans.PropertyEditorSupport {
  /**
   * Index-aligned with values, so reordering either array breaks the mapping.
   */
  private static String[] tags = {
    "authpHMACMD596",
    "authpHMACSHA96",
    "authpHMAC192SHA256",
  };

  private static int[] values = {
    1,
    2,
    3,
  };

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  public String getAsText() {
    int selected, i;
    // A null or non-Integer value fails here, and an unmatched code such as 0 gives an empty
    // string.
    selected = ((Integer)getValue()).intValue();
    for (i = 0; i < values.length; ++i) {
      if (selected == values[i]) {
        return tags[i];
      }
    }
    return "";
  }

  public void setAsText (String text) throws IllegalArgumentException {
    int i;
    for (i = 0; i < tags.length; ++i) {
      // Exact, case-sensitive match: "authpHMACSHA96" is index 1, so it stores 2, and unknown text
      // throws.
      if (text.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }

}
