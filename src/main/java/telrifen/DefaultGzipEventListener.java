package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultGzipEventListener implements GzipEventListener {

	// This is only a default implementation of the GzipEventListener.
	// Override the methods you wish to implement.

	public void beginFile(GzipBeginFileEvent e){}
	public void endFile(GzipEndFileEvent e){}
	public void error(GzipErrorEvent e){}
	public void overwrite(GzipOverwriteEvent e){}
	public void progress(GzipProgressEvent e){}
}
