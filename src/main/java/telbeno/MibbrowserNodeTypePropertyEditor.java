/*
 * Property editor for nodeType that maps the int codes 0 through 8 to their tag names and back.
 */
package telbeno;

import java.beans.PropertyEditorSupport;

public class MibbrowserNodeTypePropertyEditor extends PropertyEditorSupport  {

  private static String[] tags = {"mcrObjectType", "mcrObjectIdentity", "mcrModuleIdentity", "mcrNotificationType", "mcrTrapType", "mcrObjectGroup", "mcrNotificationGroup", "mcrCompliance", "mcrCapabilities"};
  /**
   * Here each value equals its own index, so tags[3] names code 3.
   */
  private static int[] values = {0, 1, 2, 3, 4, 5, 6, 7, 8};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    Object o = getValue();
    return o.toString();
  }

  public String getAsText() {
    // The current value is cast to Integer, so it must be set as an Integer first; 9 or higher
    // finds no tag and returns the empty string.
    int returnValue = ((Integer) getValue()).intValue();

    for (int i = 0; i < values.length; i++)
      if (returnValue == values[i])
        return tags[i];
    return "";
  }

  public void setAsText(String aText) throws IllegalArgumentException{
    for (int i = 0; i < tags.length; i++) {
      if (aText.equals(tags[i])){
        setValue(new Integer(values[i]));
        return;
      }
    }
    throw new IllegalArgumentException("bad property value");
  }
}
