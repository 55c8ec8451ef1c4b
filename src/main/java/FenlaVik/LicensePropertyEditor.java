package FenlaVik;

/**
 * Base of the RuntimeLicense property editors: the value is shown as its text.
 */
public class LicensePropertyEditor extends PridaRix.PropertyEditorBase {

  public LicensePropertyEditor() {
    super();
  }

}
