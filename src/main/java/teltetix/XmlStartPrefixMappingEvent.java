package teltetix;

import java.util.EventObject;

/**
 * Fields of the startPrefixMapping event; null, zero or false until Xml fills them.
 */
public class XmlStartPrefixMappingEvent extends EventObject {

  public String prefix = null;
  public String URI = null;

  public XmlStartPrefixMappingEvent(Object source) {
    super(source);
  }

}
