/*
 * Exposes an SSH channel whose id and service are read-only; outgoing data can be supplied as a
 * byte array, an array slice or a string. Only package code creates instances, and each setter
 * rethrows a CoreException as MelbeVanException.
 */
package melbevan;

import FenlaVik.SSHChannelImpl;
import FenlaVik.CoreException;

/**
 * Public wrapper over an SSHChannelImpl. Calls forward to the delegate, and CoreException becomes
 * MelbeVanException.
 */
public class SSHChannel implements Cloneable {

  private SSHChannelImpl delegate = null;

  SSHChannel(SSHChannelImpl delegate) {
    this.delegate = delegate;
  }

  SSHChannelImpl getDelegate() {
    return delegate;
  }

  public String getChannelId(){
    return delegate.getChannelId();
  }

  /**
   * Copies the array first, so later edits by the caller do not change what the delegate holds;
   * null stays null.
   */
  public void setDataToSend(byte[] dataToSend) throws MelbeVanException{
    try {
      delegate.setDataToSend((dataToSend != null) ? dataToSend.clone() : null);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Passes the caller's array uncopied, together with its offset and length.
   */
  public void setDataToSend(byte[] dataToSend, int ofs, int len) throws MelbeVanException{
    try {
      delegate.setDataToSend(dataToSend, ofs, len);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Encodes the text with the platform default charset; a null string throws NullPointerException.
   */
  public void setDataToSend(String value) throws MelbeVanException{
    try {
      delegate.setDataToSend(value.getBytes());
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getService(){
    return delegate.getService();
  }

	public Object clone() throws CloneNotSupportedException {
    return new SSHChannel((SSHChannelImpl)delegate.clone());
	}

}
