/*
 * Translates the integer encryption-algorithm setting to and from tag strings for a property
 * sheet, using parallel arrays in which tags[i] names values[i].
 */
package telbeno;

import java.beans.PropertyEditorSupport;

public class SnmpmgrEncryptionAlgorithmPropertyEditor extends PropertyEditorSupport {

  private static String []tags = {"encraDES", "encraAES", "encra3DES", "encraAES192", "encraAES256"};
  private static int []values = {1, 2, 3, 4, 5};

  public String[] getTags() { return tags; }

  public String getJavaInitializationString() { return getValue().toString(); }

  public String getAsText() {
    int sVal = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (sVal == values[i]) return tags[i];
    }
    // Any number outside 1 to 5, such as 0, shows as an empty string.
    return "";
  }

  public void setAsText(String text) throws java.lang.IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      // equals makes the match exact and case-sensitive: "encraAES192" stores 4, while
      // "encraaes192" is rejected.
      if (text.equals(tags[i])) {
        this.setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }

}
