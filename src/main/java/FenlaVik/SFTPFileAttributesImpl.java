/*
 * Holds one SFTP file's attributes as plain fields. The allocation size, attribute bits, file
 * type, link count, size, text hint and untranslated name have getters but no setters. getIsDir is
 * derived from the file type, and the octal permission accessors touch only the low twelve bits of
 * permissions. clone copies every field shallowly.
 */
package FenlaVik;

/**
 * The attributes of one SFTP file: times with their nanosecond parts, owner, group, permissions,
 * ACL, type (1 regular ... 9 FIFO, as SFTPFileAttributes names them) and the read-only sizes.
 */
public class SFTPFileAttributesImpl implements Cloneable {

  private long accessTime = 0;
  private int accessTimeNanos = 0;
  private String acl = "";
  private long allocationSize = 0;
  private int attributeBits = 0;
  private int attributeBitsValid = 0;
  private long creationTime = 0;
  private int creationTimeNanos = 0;
  /**
   * A new object starts at 5, so getIsDir is false.
   */
  private int fileType = 5;
  private int flags = 0;
  private String groupId = "";
  private int linkCount = 0;
  private String mimeType = "";
  private long modifiedTime = 0;
  private int modifiedTimeNanos = 0;
  private String ownerId = "";
  private int permissions = 0;
  private long size = 0;
  private int textHint = 0;
  private String untranslatedName = "";

  public SFTPFileAttributesImpl() {
  }

  public long getAccessTime() { return accessTime; }
  public void setAccessTime(long v) throws CoreException { accessTime = v; }

  public int getAccessTimeNanos() { return accessTimeNanos; }
  public void setAccessTimeNanos(int v) throws CoreException { accessTimeNanos = v; }

  public String getACL() { return acl; }
  public void setACL(String v) throws CoreException { acl = v; }

  public long getAllocationSize() { return allocationSize; }
  public int getAttributeBits() { return attributeBits; }
  public int getAttributeBitsValid() { return attributeBitsValid; }

  public long getCreationTime() { return creationTime; }
  public void setCreationTime(long v) throws CoreException { creationTime = v; }

  public int getCreationTimeNanos() { return creationTimeNanos; }
  public void setCreationTimeNanos(int v) throws CoreException { creationTimeNanos = v; }

  public int getFileType() { return fileType; }

  public int getFlags() { return flags; }
  public void setFlags(int v) throws CoreException { flags = v; }

  public String getGroupId() { return groupId; }
  public void setGroupId(String v) throws CoreException { groupId = v; }

  /**
   * This is true only when fileType is 2.
   */
  public boolean getIsDir() { return fileType == 2; }
  public int getLinkCount() { return linkCount; }

  public String getMIMEType() { return mimeType; }
  public void setMIMEType(String v) throws CoreException { mimeType = v; }

  public long getModifiedTime() { return modifiedTime; }
  public void setModifiedTime(long v) throws CoreException { modifiedTime = v; }

  public int getModifiedTimeNanos() { return modifiedTimeNanos; }
  public void setModifiedTimeNanos(int v) throws CoreException { modifiedTimeNanos = v; }

  public String getOwnerId() { return ownerId; }
  public void setOwnerId(String v) throws CoreException { ownerId = v; }

  public int getPermissions() { return permissions; }
  public void setPermissions(int v) throws CoreException { permissions = v; }

  /**
   * The permission bits (without the file type bits) as octal text, for example "644".
   */
  public String getPermissionsOctal() {
    // The mask keeps the special bits and drops the type bits, so 0100644 gives "644", 04755 gives
    // "4755" and 0 gives "0".
    return Integer.toOctalString(permissions & 07777);
  }

  public void setPermissionsOctal(String v) throws CoreException {
    try {
      // Bits above 07777 are kept and the low twelve are replaced, so "755" on 0100644 gives
      // 0100755. Wider input is masked, so "17777" stores 07777. Null, empty or non-octal text
      // such as "8" raises a runtime exception, which becomes error 1003.
      permissions = (permissions & ~07777) | (Integer.parseInt(v.trim(), 8) & 07777);
    } catch (RuntimeException e) {
      throw new CoreException(e, 1003, "Invalid octal permissions: " + v);
    }
  }

  public long getSize() { return size; }
  public int getTextHint() { return textHint; }
  public String getUntranslatedName() { return untranslatedName; }

  public Object clone() {
    try {
      // All fields are primitives or immutable Strings, so the copy is independent of the
      // original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This cannot happen because the class implements Cloneable.
      throw new InternalError(e);
    }
  }

}
