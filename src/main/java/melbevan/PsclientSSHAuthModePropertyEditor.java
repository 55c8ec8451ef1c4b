/*
 * Converts an SSH authentication mode between int codes and tag names for bean property editing,
 * pairing the two arrays by index.
 */
package melbevan;

import java.beans.PropertyEditorSupport;

public class PsclientSSHAuthModePropertyEditor extends PropertyEditorSupport {

  /**
   * tags[i] pairs with values[i], so both arrays must keep the same length and order.
   */
  private static String[] tags = {"amNone","amMultiFactor","amPassword","amPublicKey","amKeyboardInteractive","amGSSAPIWithMic"};
  private static int[] values = {0,1,2,3,4,5};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    return getValue().toString();
  }

  /**
   * Scans linearly, so a value of 3 yields "amPublicKey" and an unpaired number yields an empty
   * string; the current value must be an Integer.
   */
  public String getAsText() {
    int value = ((Integer)getValue()).intValue();
    for (int i = 0; i < values.length; i++){
      if (value == values[i]) {
        return tags[i];
      }
    }
    return "";
  }

  /**
   * The match is exact and case-sensitive: "amPassword" stores 2, while an unknown or differently
   * cased name throws, and a null name fails on equals.
   */
  public void setAsText(String value) throws IllegalArgumentException {
    for (int i = 0; i < tags.length; i++){
      if (value.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }


}
