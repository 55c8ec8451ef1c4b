package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Gzip fills them before the listener is called.
 */
public class GzipEndFileEvent extends EventObject {

	public int index = 0;

	public GzipEndFileEvent(Object source) {
		super(source);
	}
}
