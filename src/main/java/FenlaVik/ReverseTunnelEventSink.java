package FenlaVik;

/**
 * The events that the Sshreversetunnel engine fires through its component.
 */
public interface ReverseTunnelEventSink {
  void fireConnected(int statusCode, String description);
  void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  void fireDisconnected(int statusCode, String description);
  void fireError(int errorCode, String description);
  void fireReconnectAttempt(String remoteHost, int remotePort, int retryCount, int retriesRemaining, int maxRetryCount, int retryInterval, int retryType, int remoteListeningPort, boolean[] cancel);
  void fireSSHChannelClosed(String channelId);
  void fireSSHChannelData(String channelId, byte[] channelData);
  void fireSSHChannelEOF(String channelId);
  void fireSSHChannelOpened(String channelId);
  void fireSSHChannelOpenRequest(String channelId, String service, String connectedAddress, int connectedPort, String originAddress, int originPort, boolean[] accept);
  void fireSSHChannelReadyToSend(String channelId);
  void fireSSHChannelRequest(String channelId, String requestType, byte[] packet, boolean[] success);
  void fireSSHChannelRequested(String channelId, String requestType, byte[] packet);
  void fireSSHCustomAuth(String[] packetToSend);
  void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse);
  void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);
  void fireSSHStatus(String message);
}
