package telrifen;

import java.util.EventListener;

/**
 * Receives every Bzip2 event; an implementer must provide all 5 methods.
 */
public interface Bzip2EventListener extends EventListener {

	public void beginFile(Bzip2BeginFileEvent e);
	public void endFile(Bzip2EndFileEvent e);
	public void error(Bzip2ErrorEvent e);
	public void overwrite(Bzip2OverwriteEvent e);
	public void progress(Bzip2ProgressEvent e);
}
