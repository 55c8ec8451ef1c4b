/*
 * About editor whose rtkVals and rtkStrs arrays are filled by a machine-key check; any exception
 * that check throws is ignored.
 */
package telbeno;

public class SnmptcpmgrAboutPropertyEditor extends AboutPropertyEditor {
	  @Override
	  protected void fillLicenseInfo(int[] rtkVals, String[] rtkStrs) {
	    try {
	      SyveLin.LicenseChecker.checkMachineKey(66, Snmptcpmgr.class, rtkVals, rtkStrs, false);
	    } catch (Exception e) {}
	  }
}
