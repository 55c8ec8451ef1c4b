package teltetix;

import java.util.EventObject;

/**
 * Fields of the header event; null, zero or false until Mime fills them.
 */
public class MimeHeaderEvent extends EventObject {

  public int partIndex = 0;
  public String field = null;
  public byte[] value = null;

  public MimeHeaderEvent(Object source) {
    super(source);
  }

}
