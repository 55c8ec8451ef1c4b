package FenlaVik;

/**
 * One forwarded-tcpip channel of the reverse tunnel: the address and port the server accepted on
 * (connected), the peer that connected there (origin), and where the engine pipes it (forwarding).
 */
public class SSHRTChannelImpl extends SSHChannelImpl {

  private String connectedAddress = "";
  private int connectedPort = 0;
  private String originAddress = "";
  private int originPort = 0;
  private String forwardingHost = "";
  private int forwardingPort = 0;

  public SSHRTChannelImpl(String channelId, String service, Sender sender, String connectedAddress,
                          int connectedPort, String originAddress, int originPort) {
    super(channelId, service, sender);
    this.connectedAddress = connectedAddress;
    this.connectedPort = connectedPort;
    this.originAddress = originAddress;
    this.originPort = originPort;
  }

  public String getConnectedAddress() {
    return connectedAddress;
  }

  public int getConnectedPort() {
    return connectedPort;
  }

  public String getOriginAddress() {
    return originAddress;
  }

  public int getOriginPort() {
    return originPort;
  }

  public String getForwardingHost() {
    return forwardingHost;
  }

  public void setForwardingHost(String forwardingHost) throws CoreException {
    this.forwardingHost = forwardingHost;
  }

  public int getForwardingPort() {
    return forwardingPort;
  }

  public void setForwardingPort(int forwardingPort) throws CoreException {
    this.forwardingPort = forwardingPort;
  }

}
