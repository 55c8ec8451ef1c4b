package RalveVex;

/**
 * RuntimeLicenseEditorBase under the name that one of the RuntimeLicense editors extends.
 */
public class LicensePropertyEditorBase extends RuntimeLicenseEditorBase {
}
