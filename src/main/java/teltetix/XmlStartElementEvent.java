package teltetix;

import java.util.EventObject;

/**
 * Fields of the startElement event; null, zero or false until Xml fills them.
 */
public class XmlStartElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public XmlStartElementEvent(Object source) {
    super(source);
  }

}
