package telrifen;

/**
 * A property editor for the Tar.RuntimeLicense property.
 */
public class TarRuntimeLicensePropertyEditor extends RalveVex.RuntimeLicensePropertyEditorBase {
  public String getAsText() {
    try {
      // Refreshes the value first. On any exception the earlier value is shown.
      setValue(RalveVex.LicenseChecker.checkMachineKey(34, Tar.class, new int[1]));
    }
    catch (Exception ignored) {}
    return super.getAsText();
  }

}
