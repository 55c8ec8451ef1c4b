package teltetix;

import java.util.EventObject;

/**
 * Fields of the specialSection event; null, zero or false until Rest fills them.
 */
public class RestSpecialSectionEvent extends EventObject {

  public String sectionId = null;
  public String text = null;

  public RestSpecialSectionEvent(Object source) {
    super(source);
  }

}
