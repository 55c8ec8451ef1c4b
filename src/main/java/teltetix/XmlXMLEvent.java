package teltetix;

import java.util.EventObject;

/**
 * Fields of the XML event; null, zero or false until Xml fills them.
 */
public class XmlXMLEvent extends EventObject {

  public String text = null;

  public XmlXMLEvent(Object source) {
    super(source);
  }

}
