/*
 * Presents a remote file's attributes: access, creation and modified times, each with a companion
 * Nanos int, plus ACL, owner and group, permissions as an int and as octal text, flags, MIME type,
 * size, type and link count. Size, file type, link count, attribute bits and several others have
 * getters only, while the rest can also be set. Nothing is cached, because every get and set goes
 * straight to the core object, and a failed set surfaces as MelbeVanException.
 */
package melbevan;

import FenlaVik.SFTPFileAttributesImpl;
import FenlaVik.CoreException;

/**
 * Public wrapper over an SFTPFileAttributesImpl. Reads forward to the delegate, and setters turn
 * CoreException into MelbeVanException.
 */
public class SFTPFileAttributes implements Cloneable {

  /**
   * Public int constants numbered 1 through 9, all distinct and none zero; this class itself never
   * reads them.
   */
  public static final int sftRegular = 1;
  public static final int sftDirectory = 2;
  public static final int sftSymLink = 3;
  public static final int sftSpecial = 4;
  public static final int sftUnknown = 5;
  public static final int sftSocket = 6;
  public static final int sftCharDevice = 7;
  public static final int sftBlockDevice = 8;
  public static final int sftFIFO = 9;

  /**
   * Set only by the constructor; if it is null, every accessor and clone throws
   * NullPointerException.
   */
  private SFTPFileAttributesImpl delegate = null;

  SFTPFileAttributes(SFTPFileAttributesImpl delegate) {
    this.delegate = delegate;
  }

  /**
   * Package-level access lets SFTPFileAttributesList unwrap a wrapper back to its core object.
   */
  SFTPFileAttributesImpl getDelegate() {
    return delegate;
  }

  public long getAccessTime(){
    return delegate.getAccessTime();
  }

  /**
   * Only the long part is passed here; the companion Nanos value has its own setter, so setting
   * both takes two calls, and either can fail alone.
   */
  public void setAccessTime(long accessTime) throws MelbeVanException{
    try {
      delegate.setAccessTime(accessTime);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getAccessTimeNanos(){
    return delegate.getAccessTimeNanos();
  }

  public void setAccessTimeNanos(int accessTimeNanos) throws MelbeVanException{
    try {
      delegate.setAccessTimeNanos(accessTimeNanos);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getACL(){
    return delegate.getACL();
  }

  public void setACL(String acl) throws MelbeVanException{
    try {
      delegate.setACL(acl);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * This wrapper offers no setter for allocation size, so the value can only be read.
   */
  public long getAllocationSize(){
    return delegate.getAllocationSize();
  }

  /**
   * The bits and the matching valid value come from two separate getters, and this class never
   * combines them.
   */
  public int getAttributeBits(){
    return delegate.getAttributeBits();
  }

  public int getAttributeBitsValid(){
    return delegate.getAttributeBitsValid();
  }

  public long getCreationTime(){
    return delegate.getCreationTime();
  }

  public void setCreationTime(long creationTime) throws MelbeVanException{
    try {
      delegate.setCreationTime(creationTime);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getCreationTimeNanos(){
    return delegate.getCreationTimeNanos();
  }

  public void setCreationTimeNanos(int creationTimeNanos) throws MelbeVanException{
    try {
      delegate.setCreationTimeNanos(creationTimeNanos);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Returns the delegate's plain int with no check against the sft constants above.
   */
  public int getFileType(){
    return delegate.getFileType();
  }

  public int getFlags(){
    return delegate.getFlags();
  }

  public void setFlags(int flags) throws MelbeVanException{
    try {
      delegate.setFlags(flags);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getGroupId(){
    return delegate.getGroupId();
  }

  public void setGroupId(String groupId) throws MelbeVanException{
    try {
      delegate.setGroupId(groupId);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * The delegate answers this on its own; it is not derived here from getFileType.
   */
  public boolean getIsDir(){
    return delegate.getIsDir();
  }

  public int getLinkCount(){
    return delegate.getLinkCount();
  }

  public String getMIMEType(){
    return delegate.getMIMEType();
  }

  public void setMIMEType(String mimeType) throws MelbeVanException{
    try {
      delegate.setMIMEType(mimeType);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public long getModifiedTime(){
    return delegate.getModifiedTime();
  }

  public void setModifiedTime(long modifiedTime) throws MelbeVanException{
    try {
      delegate.setModifiedTime(modifiedTime);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getModifiedTimeNanos(){
    return delegate.getModifiedTimeNanos();
  }

  public void setModifiedTimeNanos(int modifiedTimeNanos) throws MelbeVanException{
    try {
      delegate.setModifiedTimeNanos(modifiedTimeNanos);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getOwnerId(){
    return delegate.getOwnerId();
  }

  public void setOwnerId(String ownerId) throws MelbeVanException{
    try {
      delegate.setOwnerId(ownerId);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public int getPermissions(){
    return delegate.getPermissions();
  }

  /**
   * This setter and setPermissionsOctal forward independently, and this class keeps no copy of
   * either form, so a later read always asks the delegate.
   */
  public void setPermissions(int permissions) throws MelbeVanException{
    try {
      delegate.setPermissions(permissions);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public String getPermissionsOctal(){
    return delegate.getPermissionsOctal();
  }

  public void setPermissionsOctal(String permissionsOctal) throws MelbeVanException{
    try {
      delegate.setPermissionsOctal(permissionsOctal);
    }
    catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Size, link count, text hint and untranslated name are read-only through this wrapper.
   */
  public long getSize(){
    return delegate.getSize();
  }

  public int getTextHint(){
    return delegate.getTextHint();
  }

  public String getUntranslatedName(){
    return delegate.getUntranslatedName();
  }

	/**
	 * Clones the core object and wraps the copy, so the clone has independent state; a
	 * CloneNotSupportedException from the delegate propagates.
	 */
	public Object clone() throws CloneNotSupportedException {
    return new SFTPFileAttributes((SFTPFileAttributesImpl)delegate.clone());
	}

}
