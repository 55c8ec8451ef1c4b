/*
 * Shows the runtime key that the license checker reports for Xmpp as the editor's text.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

/**
    Custom property editor for Xmpp
*/

public class XmppRuntimeLicensePropertyEditor
extends PropertyEditorBase
{
	@Override
	public String getAsText()
	{
		// If the lookup throws, setValue is skipped and the earlier value is shown.
		try {
			setValue(LicenseChecker.checkMachineKey(70, Xmpp.class, new int[1]));
		} catch(Exception e) {}
		return super.getAsText();
	}
	
}
