package FenlaVik;

import java.nio.channels.Channel;

/**
 * One connection of the SFTP server engine: the fields of SSHConnectionImpl, the SFTP protocol
 * version, the last error text, and the file data that FileRead and FileWrite pass to and from
 * the application.
 */
public class SFTPConnectionImpl extends SSHConnectionImpl {

  private String errorMessage = "";
  private byte[] fileData = null;
  private int protocolVersion = 0;

  public SFTPConnectionImpl(String connectionId, String localAddress, String remoteHost,
                            int remotePort, int timeout, Channel session) {
    super(connectionId, localAddress, remoteHost, remotePort, timeout, session);
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) throws CoreException {
    this.errorMessage = errorMessage;
  }

  public byte[] getFileData() {
    return fileData;
  }

  public void setFileData(byte[] fileData) throws CoreException {
    this.fileData = fileData;
  }

  public void setFileData(byte[] fileData, int offset, int length) throws CoreException {
    if (fileData == null) {
      this.fileData = null;
      return;
    }
    byte[] b = new byte[length];
    System.arraycopy(fileData, offset, b, 0, length);
    this.fileData = b;
  }

  public int getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(int protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

}
