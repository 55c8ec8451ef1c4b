/*
 * Converts the SNMPVersion int to and from three tag names through parallel arrays, where tags[k]
 * pairs with values[k].
 */
package telbeno;

import java.beans.PropertyEditorSupport;

/**
 * Custom property editor for the <a>Snmpagent</a>'s <font color="black"><kbd>SNMPVersion</kbd></font> property.
 * 
 *
 */
public class SnmpagentSNMPVersionPropertyEditor extends PropertyEditorSupport{
  private static String [] tags = {"snmpverV1", "snmpverV2c", "snmpverV3"};
  private static int [] values = {1, 2, 3};

	public String[] getTags() {
		return tags;
	}

	public String getJavaInitializationString() {
	  return this.getValue().toString();
	}

	public String getAsText() {
	  int j;
		// If the value is outside 1 to 3, the method returns an empty string.
		j = (Integer) this.getValue();
		for (int k = 0; k < values.length; k++) if (j==values[k]) return tags[k];
		return "";
	}

	public void setAsText(String s) throws IllegalArgumentException {
		for (int i = 0; i < tags.length; i++) {
		  if (!s.equals(tags[i])) continue; else {
		    this.setValue(new Integer(values[i]));
		    return;
		  }
		}
		// Matching is exact and case-sensitive: "snmpverV2c" sets 2, but "SNMPVERV2C" is rejected.
		throw  new IllegalArgumentException("bad property value");
	}
}
