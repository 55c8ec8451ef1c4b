package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Gzip fills them before the listener is called.
 */
public class GzipBeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public GzipBeginFileEvent(Object source) {
		super(source);
	}
}
