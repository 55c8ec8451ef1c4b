/*
 * Shows the runtime key that the license checker reports for Xml as the editor's text.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

/**
    Custom property editor for Xml
*/

public class XmlRuntimeLicensePropertyEditor
extends PropertyEditorBase
{
	@Override
	public String getAsText()
	{
		// If the lookup throws, the earlier value is shown.
		try {
			setValue(LicenseChecker.checkMachineKey(82, Xml.class, new int[1]));
		} catch(Exception e) {}
		return super.getAsText();
	}
	
}
