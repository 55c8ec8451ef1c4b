package FenlaVik;

/**
 * The connection events that every SSH server engine fires through its component.
 */
public interface SshServerEvents {
  void fireConnected(String connectionId, int statusCode, String description);
  void fireConnectionRequest(String address, int port, boolean[] accept);
  void fireDisconnected(String connectionId, int statusCode, String description);
  void fireError(String connectionId, int errorCode, String description);
  void fireSSHStatus(String connectionId, String message);
}
