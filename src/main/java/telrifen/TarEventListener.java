package telrifen;

import java.util.EventListener;

/**
 * Receives every Tar event; an implementer must provide all 5 methods.
 */
public interface TarEventListener extends EventListener {

	public void beginFile(TarBeginFileEvent e);
	public void endFile(TarEndFileEvent e);
	public void error(TarErrorEvent e);
	public void overwrite(TarOverwriteEvent e);
	public void progress(TarProgressEvent e);
}
