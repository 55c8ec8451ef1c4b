package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultZipEventListener implements ZipEventListener {

	// This is only a default implementation of the ZipEventListener.
	// Override the methods you wish to implement.

	public void beginFile(ZipBeginFileEvent e){}
	public void endFile(ZipEndFileEvent e){}
	public void error(ZipErrorEvent e){}
	public void overwrite(ZipOverwriteEvent e){}
	public void password(ZipPasswordEvent e){}
	public void progress(ZipProgressEvent e){}
}
