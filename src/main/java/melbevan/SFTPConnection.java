/*
 * Exposes one SFTP connection's state: connected flag, ids, addresses, protocol version, timeout,
 * error text and a file data buffer. Only package code creates instances, handing in the core
 * object, and collections get it back through getDelegate. Each setter tries the core call and
 * rethrows any CoreException inside MelbeVanException, so callers handle a single checked type.
 */
package melbevan;

import FenlaVik.SFTPConnectionImpl;
import FenlaVik.CoreException;

/**
 * Public wrapper over an SFTPConnectionImpl. Every call forwards to the delegate, and core errors
 * surface as MelbeVanException.
 */
public class SFTPConnection implements Cloneable {

  /**
   * Set once by the constructor and never replaced; if it is null, every accessor throws
   * NullPointerException.
   */
  private SFTPConnectionImpl delegate = null;

  SFTPConnection(SFTPConnectionImpl delegate) {
    this.delegate = delegate;
  }

  SFTPConnectionImpl getDelegate() {
    return delegate;
  }

  public boolean getConnected(){
    return delegate.getConnected();
  }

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

  public String getErrorMessage(){
    return delegate.getErrorMessage();
  }

  public void setErrorMessage(String errorMessage) throws MelbeVanException{
    try {
      delegate.setErrorMessage(errorMessage);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public byte[] getFileData(){
    return delegate.getFileData();
  }

  /**
   * Copies the array before forwarding it, so later edits to the caller's array do not reach the
   * delegate; null is passed on as null.
   */
  public void setFileData(byte[] fileData) throws MelbeVanException{
    try {
      delegate.setFileData((fileData != null) ? fileData.clone() : null);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Unlike the single-array form, this passes the caller's array uncopied, together with offset
   * and length, for the delegate to read.
   */
  public void setFileData(byte[] fileData, int ofs, int len) throws MelbeVanException{
    try {
      delegate.setFileData(fileData, ofs, len);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Encodes the text with the platform default charset through getBytes; a null string throws
   * NullPointerException before the delegate is called.
   */
  public void setFileData(String value) throws MelbeVanException{
    try {
      delegate.setFileData(value.getBytes());
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getLocalAddress(){
    return delegate.getLocalAddress();
  }

  public int getProtocolVersion(){
    return delegate.getProtocolVersion();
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
	 * Clones the core object and wraps the copy, so the clone and this instance share no delegate.
	 */
	public Object clone() throws CloneNotSupportedException {
    return new SFTPConnection((SFTPConnectionImpl)delegate.clone());
	}

}
