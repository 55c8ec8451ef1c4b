package teltetix;

import java.util.EventObject;

/**
 * Fields of the meta event; null, zero or false until Xml fills them.
 */
public class XmlMetaEvent extends EventObject {

  public String text = null;

  public XmlMetaEvent(Object source) {
    super(source);
  }

}
