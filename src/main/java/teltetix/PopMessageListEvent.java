package teltetix;

import java.util.EventObject;

/**
 * Fields of the messageList event; null, zero or false until Pop fills them.
 */
public class PopMessageListEvent extends EventObject {

  public int messageNumber = 0;
  public String messageUID = null;
  public int messageSize = 0;

  public PopMessageListEvent(Object source) {
    super(source);
  }

}
