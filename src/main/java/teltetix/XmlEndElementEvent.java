package teltetix;

import java.util.EventObject;

/**
 * Fields of the endElement event; null, zero or false until Xml fills them.
 */
public class XmlEndElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public XmlEndElementEvent(Object source) {
    super(source);
  }

}
