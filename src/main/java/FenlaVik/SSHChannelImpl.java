package FenlaVik;

/**
 * One open SSH channel as the engines keep it: its id, its service and the engine routine that
 * writes data to it, so that setDataToSend really sends.
 */
public class SSHChannelImpl implements Cloneable {

  /**
   * The engine routine that writes data to a channel.
   */
  public interface Sender {
    void send(String channelId, byte[] data) throws CoreException;
  }

  private String channelId = "";
  private String service = "";
  private transient Sender sender = null;

  public SSHChannelImpl(String channelId, String service, Sender sender) {
    this.channelId = channelId;
    this.service = service;
    this.sender = sender;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getService() {
    return service;
  }

  public void setDataToSend(byte[] data) throws CoreException {
    if (data != null)
      setDataToSend(data, 0, data.length);
  }

  public void setDataToSend(byte[] data, int offset, int length) throws CoreException {
    if (data == null || length == 0)
      return;
    if (sender == null)
      throw new CoreException(1001, "Channel " + channelId + " is not open.");
    byte[] b = new byte[length];
    System.arraycopy(data, offset, b, 0, length);
    sender.send(channelId, b);
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
