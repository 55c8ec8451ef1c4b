/*
 * Exposes a forwarding channel. Its id, service, connected address and port, and origin address
 * and port are read-only, while the forwarding host and port can be set and outgoing data can be
 * given as an array, a slice or a string. Only package code builds instances, and every setter
 * rethrows a CoreException as MelbeVanException.
 */
package melbevan;

import FenlaVik.SSHRTChannelImpl;
import FenlaVik.CoreException;

/**
 * Public wrapper over an SSHRTChannelImpl. Calls forward to the delegate, and CoreException
 * becomes MelbeVanException.
 */
public class SSHRTChannel implements Cloneable {

  /**
   * Fixed at construction; if it is null, every accessor throws NullPointerException.
   */
  private SSHRTChannelImpl delegate = null;

  SSHRTChannel(SSHRTChannelImpl delegate) {
    this.delegate = delegate;
  }

  SSHRTChannelImpl getDelegate() {
    return delegate;
  }

  public String getChannelId(){
    return delegate.getChannelId();
  }

  public String getConnectedAddress(){
    return delegate.getConnectedAddress();
  }

  public int getConnectedPort(){
    return delegate.getConnectedPort();
  }

  /**
   * Clones the array, so later edits by the caller cannot change data already handed over; null is
   * passed as null.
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
   * Makes no copy: the caller's array goes to the delegate together with the offset and length.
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
   * Converts the text through getBytes with the platform default charset; a null string throws
   * NullPointerException.
   */
  public void setDataToSend(String value) throws MelbeVanException{
    try {
      delegate.setDataToSend(value.getBytes());
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getForwardingHost(){
    return delegate.getForwardingHost();
  }

  /**
   * Forwarding host and port are set by separate calls, and neither setter touches the other
   * value.
   */
  public void setForwardingHost(String forwardingHost) throws MelbeVanException{
    try {
      delegate.setForwardingHost(forwardingHost);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getForwardingPort(){
    return delegate.getForwardingPort();
  }

  public void setForwardingPort(int forwardingPort) throws MelbeVanException{
    try {
      delegate.setForwardingPort(forwardingPort);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getOriginAddress(){
    return delegate.getOriginAddress();
  }

  public int getOriginPort(){
    return delegate.getOriginPort();
  }

  public String getService(){
    return delegate.getService();
  }

	/**
	 * Wraps a clone of the core object, giving the copy its own delegate.
	 */
	public Object clone() throws CloneNotSupportedException {
    return new SSHRTChannel((SSHRTChannelImpl)delegate.clone());
	}

}
