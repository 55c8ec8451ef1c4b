/*
 * Fills the about editor's license details from Snmptcptrapmgr's machine key check, ignoring any
 * exception.
 */
package telbeno;

import SyveLin.LicenseChecker;

public class SnmptcptrapmgrAboutPropertyEditor extends AboutPropertyEditor {
	
   @Override
   protected void fillLicenseInfo(int[] returnCodes, String[] messages) {
       try {
       	LicenseChecker.checkMachineKey('L', Snmptcptrapmgr.class, returnCodes, messages, false);
       } catch (Exception ex) {}
   }
}
