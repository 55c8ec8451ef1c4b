/*
 * Signals listeners with no payload beyond the source object that EventObject keeps.
 */
package telbeno;

import java.util.EventObject;

public class SnmpmgrReadyToSendEvent extends EventObject {

  SnmpmgrReadyToSendEvent(Object source) {
    super(source);
  }

}
