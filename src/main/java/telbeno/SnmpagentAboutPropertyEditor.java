/*
 * Fills in license details for the about editor with a machine key check for Snmpagent; any
 * exception is ignored.
 */
package telbeno;

public class SnmpagentAboutPropertyEditor extends AboutPropertyEditor {
    @Override
    protected void fillLicenseInfo(int[] runtimelicense, String[] licenseinfo) {
        try {
            SyveLin.LicenseChecker.checkMachineKey(65, telbeno.Snmpagent.class, runtimelicense, licenseinfo, false);
        }catch (Exception e) {
        }
    }
}
