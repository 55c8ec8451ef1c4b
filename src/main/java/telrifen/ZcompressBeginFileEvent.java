package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Zcompress fills them before the listener is called.
 */
public class ZcompressBeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public ZcompressBeginFileEvent(Object source) {
		super(source);
	}
}
