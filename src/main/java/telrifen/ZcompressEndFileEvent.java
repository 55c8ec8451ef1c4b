package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Zcompress fills them before the listener is called.
 */
public class ZcompressEndFileEvent extends EventObject {

	public int index = 0;

	public ZcompressEndFileEvent(Object source) {
		super(source);
	}
}
