/*
 * Property editor for nodeSyntax that converts between the sparse int syntax codes and their tag
 * names.
 */
package telbeno;

import java.beans.PropertyEditorSupport;

public class MibbrowserNodeSyntaxPropertyEditor extends PropertyEditorSupport  {

  private static String[] tags = {"stxBoolean", "stxInteger", "stxBitString", "stxOctetString", "stxNull", "stxObjectId", "stxEnumerated", "stxSequenceOf", "stxSequence", "stxSet", "stxChoice", "stxNetworkAddress", "stxIpAddress", "stxCounter", "stxGauge", "stxTimeTicks", "stxOpaque", "stxNSAP", "stxCounter64", "stxUInteger", "stxUnknown"};
  /**
   * This runs parallel to tags but is not sorted: stxUnknown's 59 sits last, after 71.
   */
  private static int[] values = {1, 2, 3, 4, 5, 6, 10, 15, 16, 17, 18, 21, 64, 65, 66, 67, 68, 69, 70, 71, 59};

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    // This yields the bare number, such as "64", not a constant name, and it needs a value to be
    // set first.
    Object o = getValue();
    return o.toString();
  }

  public String getAsText() {
    int returnValue = ((Integer) getValue()).intValue();

    // For example, 64 matches index 12 and returns stxIpAddress, while a gap value such as 0 or 7
    // matches nothing and yields the empty string.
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
