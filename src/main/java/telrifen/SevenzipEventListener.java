package telrifen;

import java.util.EventListener;

/**
 * Receives every Sevenzip event; an implementer must provide all 5 methods.
 */
public interface SevenzipEventListener extends EventListener {

	public void beginFile(SevenzipBeginFileEvent e);
	public void endFile(SevenzipEndFileEvent e);
	public void error(SevenzipErrorEvent e);
	public void overwrite(SevenzipOverwriteEvent e);
	public void progress(SevenzipProgressEvent e);
}
