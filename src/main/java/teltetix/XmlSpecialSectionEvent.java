package teltetix;

import java.util.EventObject;

/**
 * Fields of the specialSection event; null, zero or false until Xml fills them.
 */
public class XmlSpecialSectionEvent extends EventObject {

  public String sectionId = null;
  public String text = null;

  public XmlSpecialSectionEvent(Object source) {
    super(source);
  }

}
