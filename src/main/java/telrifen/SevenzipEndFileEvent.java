package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Sevenzip fills them before the listener is called.
 */
public class SevenzipEndFileEvent extends EventObject {

	public int index = 0;

	public SevenzipEndFileEvent(Object source) {
		super(source);
	}
}
