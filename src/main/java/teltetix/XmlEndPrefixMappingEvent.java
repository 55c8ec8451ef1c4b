package teltetix;

import java.util.EventObject;

/**
 * Fields of the endPrefixMapping event; null, zero or false until Xml fills them.
 */
public class XmlEndPrefixMappingEvent extends EventObject {

  public String prefix = null;

  public XmlEndPrefixMappingEvent(Object source) {
    super(source);
  }

}
