/*
 * Fills in the license details shown by the About property editor for this component by asking
 * LicenseChecker to fill licenseInfo. Any exception is swallowed, so licenseInfo keeps whatever it
 * held.
 */
package telbeno;

import SyveLin.LicenseChecker;

//CHECKSTYLE:OFF
/*
 * SnmptrapmgrAboutPropertyEditor.java - a property editor for property "About".
 *
 */

public class SnmptrapmgrAboutPropertyEditor extends AboutPropertyEditor {

    @Override
    protected void fillLicenseInfo(int[] licenseInfo, String[] _args) {
        try {
            LicenseChecker.checkMachineKey(75, Snmptrapmgr.class, licenseInfo, _args, false);
        }
        catch (Exception _e) {
        }
    }
}
//CHECKSTYLE:ON
