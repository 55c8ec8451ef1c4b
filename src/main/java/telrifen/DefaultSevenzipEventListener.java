package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultSevenzipEventListener implements SevenzipEventListener {

	// This is only a default implementation of the SevenzipEventListener.
	// Override the methods you wish to implement.

	public void beginFile(SevenzipBeginFileEvent e){}
	public void endFile(SevenzipEndFileEvent e){}
	public void error(SevenzipErrorEvent e){}
	public void overwrite(SevenzipOverwriteEvent e){}
	public void progress(SevenzipProgressEvent e){}
}
