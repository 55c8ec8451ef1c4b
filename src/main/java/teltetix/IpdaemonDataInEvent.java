package teltetix;

import java.util.EventObject;

/**
 * Fields of the dataIn event; null, zero or false until Ipdaemon fills them.
 */
public class IpdaemonDataInEvent extends EventObject {

  public String connectionId = null;
  public byte[] text = null;
  public boolean EOL = false;

  public IpdaemonDataInEvent(Object source) {
    super(source);
  }

}
