package FenlaVik;

/**
 * The channel and custom authentication events of the client engines that keep channels.
 */
public interface SshChannelEvents extends SshClientEvents {
  void fireSSHChannelClosed(String channelId);
  void fireSSHChannelData(String channelId, byte[] channelData);
  void fireSSHChannelEOF(String channelId);
  void fireSSHChannelOpened(String channelId);
  void fireSSHChannelReadyToSend(String channelId);
  void fireSSHChannelRequest(String channelId, String requestType, byte[] packet, boolean[] success);
  void fireSSHChannelRequested(String channelId, String requestType, byte[] packet);
  void fireSSHCustomAuth(String[] packet);
}
