package PridaRix;

/**
 * Implemented by Rexec: the fire methods that its engine calls to raise events.
 */
public interface EngineCallback {

  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireError(int errorCode, String description);
  public void fireStderr(byte[] text, boolean EOL);
  public void fireStdout(byte[] text, boolean EOL);

}
