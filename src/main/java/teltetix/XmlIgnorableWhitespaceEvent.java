package teltetix;

import java.util.EventObject;

/**
 * Fields of the ignorableWhitespace event; null, zero or false until Xml fills them.
 */
public class XmlIgnorableWhitespaceEvent extends EventObject {

  public String text = null;

  public XmlIgnorableWhitespaceEvent(Object source) {
    super(source);
  }

}
