package FenlaVik;

/**
 * The events that the Sshclient engine fires through its component.
 */
public interface SshComponent extends SshChannelEvents {
  void fireSSHChannelOpenRequest(String channelId, String serviceType, byte[] data, boolean[] accept);
}
