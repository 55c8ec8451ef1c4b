package telbeno;

import java.util.EventObject;

/**
 * Fired when information is available about errors during data delivery.
 */
public class SnmptrapmgrErrorEvent extends EventObject {


  /**
   * The error code.
   */
  public int errorCode = 0;
  
  /**
   * A description of the error.
   */
  public String description = null;
  

  /**
   * Also built when another listener method throws, with errorCode taken from the wrapping EccRuntimeException.
   */
  SnmptrapmgrErrorEvent(Object source) {
    super(source);
  }
}
