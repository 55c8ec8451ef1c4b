package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultBzip2EventListener implements Bzip2EventListener {

	// This is only a default implementation of the Bzip2EventListener.
	// Override the methods you wish to implement.

	public void beginFile(Bzip2BeginFileEvent e){}
	public void endFile(Bzip2EndFileEvent e){}
	public void error(Bzip2ErrorEvent e){}
	public void overwrite(Bzip2OverwriteEvent e){}
	public void progress(Bzip2ProgressEvent e){}
}
