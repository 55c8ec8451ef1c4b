/*
 * Property editor for nodeAccess that maps between the int access codes and their tag names
 * through two parallel arrays.
 */
package telbeno;

import java.beans.PropertyEditorSupport;

public class MibbrowserNodeAccessPropertyEditor extends PropertyEditorSupport  {

  /**
   * tags[i] names values[i], so both arrays must keep the same length and order.
   */
  private static String[] tags = {"accUnknown", "accNoAccess", "accReadOnly", "accReadCreate", "accReadWrite", "accWriteOnly", "accForNotify"};
  private static int[] values = {0, 1, 2, 3, 4, 5, 6};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    Object o = getValue();
    return o.toString();
  }

  public String getAsText() {
    // This does a linear search over values, and a value outside 0 to 6 falls through to the empty
    // string.
    int returnValue = ((Integer) getValue()).intValue();

    for (int i = 0; i < values.length; i++)
      if (returnValue == values[i])
        return tags[i];
    return "";
  }

  public void setAsText(String aText) throws IllegalArgumentException{
    // The match is exact and case-sensitive: "accReadOnly" sets 2, while "accreadonly" throws.
    for (int i = 0; i < tags.length; i++) {
      if (aText.equals(tags[i])){
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
