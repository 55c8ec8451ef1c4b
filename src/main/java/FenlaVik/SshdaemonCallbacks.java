/*
 * Declares the channel, service and user-authentication events that the SSH daemon engine raises,
 * on top of the connection events. The boolean arrays are one-element out-parameters: the engine
 * fills element 0 with its default, the handler may overwrite it, and the engine reads it back
 * after the call to decide.
 */
package FenlaVik;

/**
 * The events that the Sshdaemon engine fires through its component.
 */
public interface SshdaemonCallbacks extends SshServerEvents {
  void fireSSHChannelClosed(String connectionId, String channelId);
  void fireSSHChannelDataIn(String connectionId, String channelId, byte[] data);
  void fireSSHChannelEOF(String connectionId, String channelId);
  void fireSSHChannelOpened(String connectionId, String channelId);
  void fireSSHChannelOpenRequest(String connectionId, String channelId, String service, byte[] parameters, boolean[] accept);
  void fireSSHChannelRequest(String connectionId, String channelId, String requestType, byte[] packet, boolean[] success);
  void fireSSHChannelRequested(String connectionId, String channelId, String requestType, byte[] packet);
  void fireSSHServiceRequest(String connectionId, String service, boolean[] accept);
  void fireSSHUserAuthRequest(String connectionId, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String keyAlgorithm);
}
