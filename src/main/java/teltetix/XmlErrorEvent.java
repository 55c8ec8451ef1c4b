package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Xml fills them.
 */
public class XmlErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public XmlErrorEvent(Object source) {
    super(source);
  }

}
