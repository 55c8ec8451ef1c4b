/*
 * Translates the integer authentication-protocol setting to and from tag strings for a property
 * sheet, through parallel arrays in which tags[i] names values[i].
 */
package telbeno;

import java.beans.PropertyEditorSupport;

public class SnmpmgrAuthenticationProtocolPropertyEditor extends PropertyEditorSupport {

  private static String []tags = {"authpHMACMD596", "authpHMACSHA96", "authpHMAC192SHA256"};
  private static int []values = {1, 2, 3};

  public String[] getTags() { return tags; }

  public String getJavaInitializationString() { return getValue().toString(); }

  public String getAsText() {
    int sVal = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++) {
      if (sVal == values[i]) return tags[i];
    }
    // An unmatched number such as 7 yields an empty string instead of an error.
    return "";
  }

  public void setAsText(String text) throws java.lang.IllegalArgumentException {
    for (int i = 0; i < tags.length; i++) {
      if (text.equals(tags[i])) {
        // The match is exact and case-sensitive, so "authpHMACSHA96" stores 2.
        this.setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }

}
