package telrifen;

import RalveVex.LicenseChecker;

public class ZipAboutPropertyEditor extends AboutPropertyEditor {

    /**
     * Fills the given key and value arrays with the about information
     * from the machine license check.
     */
    @Override
    protected void fillAboutInfo(int[] k, String[] v) {
        // Failures are ignored, which leaves k and v as they were passed in.
        try {
           LicenseChecker.checkMachineKey(31, Zip.class, k, v, false);
        }
        catch (Exception e) { }
    }
}
