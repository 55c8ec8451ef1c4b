package teltetix;

import java.util.EventObject;

/**
 * Fields of the progress event; null, zero or false until Netcode fills them.
 */
public class NetcodeProgressEvent extends EventObject {

  public int percentDone = 0;

  public NetcodeProgressEvent(Object source) {
    super(source);
  }

}
