package telrifen;

import java.util.EventListener;

/**
 * Receives every Zcompress event; an implementer must provide all 5 methods.
 */
public interface ZcompressEventListener extends EventListener {

	public void beginFile(ZcompressBeginFileEvent e);
	public void endFile(ZcompressEndFileEvent e);
	public void error(ZcompressErrorEvent e);
	public void overwrite(ZcompressOverwriteEvent e);
	public void progress(ZcompressProgressEvent e);
}
