package FenlaVik;

import java.beans.PropertyEditorSupport;

/**
 * Base of the About property editors; the flag given to the constructor tells whether the editor
 * offers a custom editor.
 */
public abstract class CustomizablePropertyEditor extends PropertyEditorSupport {

  private boolean customEditor = false;

  public CustomizablePropertyEditor(boolean customEditor) {
    super();
    this.customEditor = customEditor;
  }

  public boolean supportsCustomEditor() {
    return customEditor;
  }

}
