package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Netclock fills them.
 */
public class NetclockErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public NetclockErrorEvent(Object source) {
    super(source);
  }

}
