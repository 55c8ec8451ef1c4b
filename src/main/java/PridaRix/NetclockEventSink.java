package PridaRix;

/**
 * Implemented by Netclock: the fire methods that its engine calls to raise events.
 */
public interface NetclockEventSink {

  public void fireError(int errorCode, String errorMessage);

}
