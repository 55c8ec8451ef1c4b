package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Netcode fills them.
 */
public class NetcodeErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public NetcodeErrorEvent(Object source) {
    super(source);
  }

}
