package telrifen;

import java.util.EventListener;

/**
 * Receives every Gzip event; an implementer must provide all 5 methods.
 */
public interface GzipEventListener extends EventListener {

	public void beginFile(GzipBeginFileEvent e);
	public void endFile(GzipEndFileEvent e);
	public void error(GzipErrorEvent e);
	public void overwrite(GzipOverwriteEvent e);
	public void progress(GzipProgressEvent e);
}
