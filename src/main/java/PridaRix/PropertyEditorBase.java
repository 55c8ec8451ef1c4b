package PridaRix;

import java.beans.PropertyEditorSupport;

/**
 * Base of the RuntimeLicense property editors: the value is shown as its text.
 */
public class PropertyEditorBase extends PropertyEditorSupport {

  public PropertyEditorBase() {
    super();
  }

}
