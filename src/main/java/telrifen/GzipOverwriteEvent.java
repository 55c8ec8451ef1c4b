package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Gzip fills them before the listener is called.
 */
public class GzipOverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public GzipOverwriteEvent(Object source) {
		super(source);
	}
}
