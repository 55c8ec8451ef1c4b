package teltetix;

import java.util.EventObject;

/**
 * Fields of the endPrefixMapping event; null, zero or false until Rest fills them.
 */
public class RestEndPrefixMappingEvent extends EventObject {

  public String prefix = null;

  public RestEndPrefixMappingEvent(Object source) {
    super(source);
  }

}
