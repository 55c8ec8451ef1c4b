/*
 * Declares the callbacks that a server engine fires so the application can decide SFTP file and
 * directory operations and SSH user authentication, on top of the events inherited from
 * SshServerEvents. Most results come back through array parameters that the handler can write
 * into, such as statusCode, handle, realPath and the attribute arrays.
 */
package FenlaVik;

/**
 * The events that the Sftpserver engine fires through its component.
 */
public interface ServerInterface extends SshServerEvents {
  void fireDirCreate(String connectionId, String user, String path, int fileType, long fileSize, String fileOwner, String fileGroup, int filePermissions, long fileATime, long fileCreateTime, long fileMTime, int fileAttribBits, int fileAttribBitsValid, String otherAttributes, int[] statusCode);
  void fireDirList(String connectionId, String user, String path, int[] statusCode);
  void fireDirRemove(String connectionId, String user, String path, int[] statusCode);
  void fireFileClose(String connectionId, String user, String path, String handle, int[] statusCode);
  /**
   * The handle array lets the handler give the opened file an identifier, which fireFileRead,
   * fireFileWrite and fireFileClose later receive as their handle.
   */
  void fireFileOpen(String connectionId, String user, String path, int desiredAccess, int flags, int fileType, long fileSize, String fileOwner, String fileGroup, int filePermissions, long fileATime, long fileCreateTime, long fileMTime, int fileAttribBits, int fileAttribBitsValid, String otherAttributes, String[] handle, int[] statusCode);
  void fireFileRead(String connectionId, String user, String handle, long fileOffset, int length, int[] statusCode);
  void fireFileRemove(String connectionId, String user, String path, int[] statusCode);
  void fireFileRename(String connectionId, String user, String path, String newPath, int flags, int[] statusCode);
  void fireFileWrite(String connectionId, String user, String handle, long fileOffset, int[] statusCode);
  /**
   * Every attribute here is an array that the handler can fill, unlike fireSetAttributes, where
   * the same attributes arrive as plain values.
   */
  void fireGetAttributes(String connectionId, String user, String path, int flags, int[] fileType, long[] fileSize, String[] fileOwner, String[] fileGroup, int[] filePermissions, long[] fileATime, long[] fileCreateTime, long[] fileMTime, int[] fileAttribBits, int[] fileAttribBitsValid, String[] otherAttributes, int[] statusCode);
  void fireResolvePath(String connectionId, String user, String originalPath, int controlFlags, String[] realPath, int[] statusCode);
  void fireSetAttributes(String connectionId, String user, String path, int fileType, long fileSize, String fileOwner, String fileGroup, int filePermissions, long fileATime, long fileCreateTime, long fileMTime, int fileAttribBits, int fileAttribBitsValid, String otherAttributes, int[] statusCode);
  /**
   * Only userKeyAlgorithm is a plain value; accept, partialSuccess, availableMethods and homeDir
   * are arrays that carry the handler's decision back.
   */
  void fireSSHUserAuthRequest(String connectionID, String user, String service, String authMethod, String authParam, boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String[] homeDir, String userKeyAlgorithm);
}
