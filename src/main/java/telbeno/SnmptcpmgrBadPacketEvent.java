/*
 * Carries a rejected packet's bytes, source, error code and text, plus a report flag that starts
 * false.
 */
package telbeno;

public class SnmptcpmgrBadPacketEvent extends java.util.EventObject {
  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;
  public int errorCode = 0;
  public String errorDescription = null;
  public boolean report = false;

  SnmptcpmgrBadPacketEvent(Object source) {
    super(source);
  }

}
