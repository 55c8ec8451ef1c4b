package FenlaVik;

/**
 * The events that the Sshclient engine fires through its component.
 */
public interface SshComponent {
  void fireConnected(int statusCode, String description);
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  void fireDisconnected(int statusCode, String description);
  void fireError(int errorCode, String description);
  void fireSSHChannelClosed(String channelId);
  void fireSSHChannelData(String channelId, byte[] channelData);
  void fireSSHChannelEOF(String channelId);
  void fireSSHChannelOpened(String channelId);
  void fireSSHChannelOpenRequest(String channelId, String serviceType, byte[] data, boolean[] accept);
  void fireSSHChannelReadyToSend(String channelId);
  void fireSSHChannelRequest(String channelId, String requestType, byte[] data, boolean[] reply);
  void fireSSHChannelRequested(String channelId, String requestType, byte[] data);
  void fireSSHCustomAuth(String[] data);
  void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] responseValue, boolean echoResponse);
  void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);
  void fireSSHStatus(String message);
}
