/*
 * Carries the data for fileOpen: the connection, user and path, desiredAccess and flags, the same
 * attribute fields as the dirCreate event, a handle and statusCode. All of them are public and
 * mutable.
 */
package melbevan;

import java.util.EventObject;

/**
 * Payload of the fileOpen event of Sftpserver; fields start null, zero or false.
 */
public class SftpserverFileOpenEvent extends EventObject {
	
	public String connectionId = null;
	public String user = null;
	public String path = null;
	public int desiredAccess = 0;
	public int flags = 0;
	public int fileType = 0;
	public long fileSize = 0;
	public String fileOwner = null;
	public String fileGroup = null;
	public int filePermissions = 0;
	public long fileATime = 0;
	public long fileCreateTime = 0;
	public long fileMTime = 0;
	public int fileAttribBits = 0;
	public int fileAttribBitsValid = 0;
	public String otherAttributes = null;
	/**
	 * The fileRead and fileWrite events identify their file only by a handle field like this one
	 * and carry no path.
	 */
	public String handle = null;
	public int statusCode = 0;

	SftpserverFileOpenEvent(Object source) {
		super(source);
	}
	
}
