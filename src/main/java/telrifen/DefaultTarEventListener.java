package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultTarEventListener implements TarEventListener {

	// This is only a default implementation of the TarEventListener.
	// Override the methods you wish to implement.

	public void beginFile(TarBeginFileEvent e){}
	public void endFile(TarEndFileEvent e){}
	public void error(TarErrorEvent e){}
	public void overwrite(TarOverwriteEvent e){}
	public void progress(TarProgressEvent e){}
}
