/*
 * Lets bean tools edit the integer encryption-algorithm property by mapping display tags to
 * numeric codes. The tags and values arrays are parallel, so the tag at index i names the code at
 * values[i].
 */
package telbeno;

import java.beans.PropertyEditorSupport;

/**
 * The algorithm to use when encrypting.
 */
public class SnmptcpmgrEncryptionAlgorithmPropertyEditor extends PropertyEditorSupport {
  /**
   * Order must match values below; for example encraAES192 at index 3 maps to code 4.
   */
  private static String tags[] = {
    "encraDES",
    "encraAES",
    "encra3DES",
    "encraAES192",
    "encraAES256",
  };

  private static int values[] = {
    1,
    2,
    3,
    4,
    5,
  };


  public SnmptcpmgrEncryptionAlgorithmPropertyEditor() {
  }

  @Override
  public String[] getTags() { 
    return tags; 
  }

  @Override
  public String getJavaInitializationString() {
    return getValue().toString();
  }

  @Override
  public String getAsText() {
    // Codes outside 1 to 5, such as 0, fall through to an empty string, and a non-Integer value
    // throws ClassCastException.
    int value = ((Integer)getValue()).intValue(); 
    for(int i=0; i< values.length; i++) {
      if(value == values[i]) {
        return tags[i];
      }
    }
    return "";
  }

  @Override
  public void setAsText(String aString)  throws IllegalArgumentException {
    for(int i=0; i< tags.length; i++) {
      if(aString.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
