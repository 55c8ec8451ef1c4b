package teltetix;

import java.util.EventObject;

/**
 * Fields of the error event; null, zero or false until Syslog fills them.
 */
public class SyslogErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public SyslogErrorEvent(Object source) {
    super(source);
  }

}
