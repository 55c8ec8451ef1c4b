package RalveVex;

/**
 * Base of the RuntimeLicense property editors: the value is shown as its text. The other editor
 * base names of this package extend it.
 */
public class RuntimeLicenseEditorBase extends PridaRix.PropertyEditorBase {

  public RuntimeLicenseEditorBase() {
    super();
  }

}
