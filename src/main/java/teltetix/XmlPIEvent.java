package teltetix;

import java.util.EventObject;

/**
 * Fields of the PI event; null, zero or false until Xml fills them.
 */
public class XmlPIEvent extends EventObject {

  public String text = null;

  public XmlPIEvent(Object source) {
    super(source);
  }

}
