/*
 * Exposes an SSH connection's connected flag, id, local address, remote host and port, and
 * timeout. Only the connected flag and timeout can be set, and each setter rethrows a
 * CoreException as MelbeVanException.
 */
package melbevan;

import FenlaVik.SSHConnectionImpl;
import FenlaVik.CoreException;

/**
 * Public wrapper over an SSHConnectionImpl. Calls forward to the delegate, and CoreException
 * becomes MelbeVanException.
 */
public class SSHConnection implements Cloneable {

  /**
   * Supplied by package code at construction; getDelegate hands it to SSHConnectionMap for
   * unwrapping.
   */
  private SSHConnectionImpl delegate = null;

  SSHConnection(SSHConnectionImpl delegate) {
    this.delegate = delegate;
  }

  SSHConnectionImpl getDelegate() {
    return delegate;
  }

  public boolean getConnected(){
    return delegate.getConnected();
  }

  /**
   * Passes the flag straight to the delegate; the wrapper keeps no state of its own, so
   * getConnected reports whatever the delegate returns.
   */
  public void setConnected(boolean connected) throws MelbeVanException{
    try {
      delegate.setConnected(connected);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getConnectionId(){
    return delegate.getConnectionId();
  }

  public String getLocalAddress(){
    return delegate.getLocalAddress();
  }

  public String getRemoteHost(){
    return delegate.getRemoteHost();
  }

  public int getRemotePort(){
    return delegate.getRemotePort();
  }

  public int getTimeout(){
    return delegate.getTimeout();
  }

  public void setTimeout(int timeout) throws MelbeVanException{
    try {
      delegate.setTimeout(timeout);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

	/**
	 * Returns a new wrapper around a cloned core object, so the copy and the original do not share
	 * a delegate.
	 */
	public Object clone() throws CloneNotSupportedException {
    return new SSHConnection((SSHConnectionImpl)delegate.clone());
	}

}
