/*
 * Maps SNMP version codes 1 to 3 to tags for bean property sheets, using the same parallel-array
 * lookup as the encryption editor.
 */
package telbeno;

import java.beans.PropertyEditorSupport;

/**
 * The SNMP version of this message.
 */
public class SnmptcpmgrSNMPVersionPropertyEditor extends PropertyEditorSupport {
  private static String tags[] = {
    "snmpverV1",
    "snmpverV2c",
    "snmpverV3",
  };

  private static int values[] = {
    1,
    2,
    3,
  };


  public SnmptcpmgrSNMPVersionPropertyEditor() {
  }

  @Override
  public String[] getTags() { 
    return tags; 
  }

  @Override
  public String getJavaInitializationString() {
    // Emits the bare integer, for example 3 for snmpverV3, so generated code holds the numeric
    // code.
    return getValue().toString();
  }

  @Override
  public String getAsText() {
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
    // Matching is exact and case-sensitive, so "snmpverv3" falls through and throws, and a null
    // string throws NullPointerException.
    for(int i=0; i< tags.length; i++) {
      if(aString.equals(tags[i])) {
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
