package telbeno;

import java.util.EventObject;

/**
 * Carries nothing beyond the source; the firing itself is the signal.
 */
public class SnmptcpmgrReadyToSendEvent extends EventObject {

  /**
   * Creates a new SnmptcpmgrReadyToSendEvent event.
   */
  SnmptcpmgrReadyToSendEvent(Object source) {
    super(source);
  } 

}
