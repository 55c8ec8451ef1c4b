package telrifen;

import java.util.EventListener;

/**
 * Receives every Zip event; an implementer must provide all 6 methods.
 */
public interface ZipEventListener extends EventListener {

	public void beginFile(ZipBeginFileEvent e);
	public void endFile(ZipEndFileEvent e);
	public void error(ZipErrorEvent e);
	public void overwrite(ZipOverwriteEvent e);
	public void password(ZipPasswordEvent e);
	public void progress(ZipProgressEvent e);
}
