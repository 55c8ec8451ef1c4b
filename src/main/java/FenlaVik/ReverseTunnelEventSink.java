package FenlaVik;

/**
 * The events that the Sshreversetunnel engine fires through its component.
 */
public interface ReverseTunnelEventSink extends SshChannelEvents {
  void fireReconnectAttempt(String remoteHost, int remotePort, int retryCount, int retriesRemaining, int maxRetryCount, int retryInterval, int retryType, int remoteListeningPort, boolean[] cancel);
  void fireSSHChannelOpenRequest(String channelId, String service, String connectedAddress, int connectedPort, String originAddress, int originPort, boolean[] accept);
}
