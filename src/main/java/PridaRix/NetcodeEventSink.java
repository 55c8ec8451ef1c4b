package PridaRix;

/**
 * Implemented by Netcode: the fire methods that its engine calls to raise events.
 */
public interface NetcodeEventSink {

  public void fireError(int errorCode, String errorMessage);
  public void fireProgress(int percentDone);

}
