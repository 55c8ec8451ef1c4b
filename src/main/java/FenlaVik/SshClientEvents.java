/*
 * Declares the callbacks a client engine uses to report connection, status, error and
 * authentication events; the array parameters (response, accept) are slots the handler fills so
 * the engine can read back its answer.
 */
package FenlaVik;

/**
 * The events that every SSH client engine fires through its component.
 */
public interface SshClientEvents {
  void fireConnected(int statusCode, String description);
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  void fireDisconnected(int statusCode, String description);
  void fireError(int errorCode, String description);
  void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse);
  void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);
  void fireSSHStatus(String message);
}
