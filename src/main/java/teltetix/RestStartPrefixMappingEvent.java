package teltetix;

import java.util.EventObject;

/**
 * Fields of the startPrefixMapping event; null, zero or false until Rest fills them.
 */
public class RestStartPrefixMappingEvent extends EventObject {

  public String prefix = null;
  public String URI = null;

  public RestStartPrefixMappingEvent(Object source) {
    super(source);
  }

}
