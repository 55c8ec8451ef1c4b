/*
 * Carries no data beyond its source, and only package code constructs it.
 */
package telbeno;

public class SnmptcpagentReadyToSendEvent extends java.util.EventObject {
  SnmptcpagentReadyToSendEvent(Object source) {
    super(source);
  }

}
