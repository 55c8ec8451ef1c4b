/*
 * Maps the SNMP version property between the integers 1 to 3 and their tag names by shared array
 * index, so property sheets show names.
 */
package telbeno;

public class SnmptcpagentSNMPVersionPropertyEditor extends java.beans.PropertyEditorSupport {
  /**
   * Index-aligned with values, so reordering either array breaks the mapping.
   */
  private static String[] tags = {
    "snmpverV1",
    "snmpverV2c",
    "snmpverV3",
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
    // A null or non-Integer value fails here, and an unmatched number such as 4 gives an empty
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
      // Case-sensitive: "snmpverV2c" matches index 1 and stores 2, and any other text throws.
      if (text.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }

}
