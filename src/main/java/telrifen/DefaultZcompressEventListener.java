package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultZcompressEventListener implements ZcompressEventListener {

	// This is only a default implementation of the ZcompressEventListener.
	// Override the methods you wish to implement.

	public void beginFile(ZcompressBeginFileEvent e){}
	public void endFile(ZcompressEndFileEvent e){}
	public void error(ZcompressErrorEvent e){}
	public void overwrite(ZcompressOverwriteEvent e){}
	public void progress(ZcompressProgressEvent e){}
}
