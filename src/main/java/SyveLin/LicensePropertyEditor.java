package SyveLin;

import java.beans.PropertyEditorSupport;

/**
 * Base of the RuntimeLicense property editors: the value is shown as its text.
 */
public class LicensePropertyEditor extends PropertyEditorSupport {
}
