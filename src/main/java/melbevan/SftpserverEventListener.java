/*
 * Declares the eighteen callbacks of the Sftpserver component, one for each event class. A class
 * that implements it directly must define all eighteen, while a class that extends
 * DefaultSftpserverEventListener overrides only the ones it needs.
 */
package melbevan;

import java.util.EventListener;

/**
 * Callbacks for each component event. Every method receives an event object whose public fields
 * carry that event's data.
 */
public interface SftpserverEventListener extends EventListener {
	
	public void connected(SftpserverConnectedEvent e);
	/**
	 * Its event has a public accept field that starts false and that a handler may set.
	 */
	public void connectionRequest(SftpserverConnectionRequestEvent e);
	public void dirCreate(SftpserverDirCreateEvent e);
	public void dirList(SftpserverDirListEvent e);
	public void dirRemove(SftpserverDirRemoveEvent e);
	public void disconnected(SftpserverDisconnectedEvent e);
	public void error(SftpserverErrorEvent e);
	public void fileClose(SftpserverFileCloseEvent e);
	public void fileOpen(SftpserverFileOpenEvent e);
	public void fileRead(SftpserverFileReadEvent e);
	public void fileRemove(SftpserverFileRemoveEvent e);
	public void fileRename(SftpserverFileRenameEvent e);
	public void fileWrite(SftpserverFileWriteEvent e);
	public void getAttributes(SftpserverGetAttributesEvent e);
	public void resolvePath(SftpserverResolvePathEvent e);
	public void setAttributes(SftpserverSetAttributesEvent e);
	public void SSHStatus(SftpserverSSHStatusEvent e);
	/**
	 * Its event has public fields that start false or null and that a handler may set: accept,
	 * partialSuccess, availableMethods and homeDir.
	 */
	public void SSHUserAuthRequest(SftpserverSSHUserAuthRequestEvent e);

}
