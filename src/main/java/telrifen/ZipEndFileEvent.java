package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Zip fills them before the listener is called.
 */
public class ZipEndFileEvent extends EventObject {

	public int index = 0;

	public ZipEndFileEvent(Object source) {
		super(source);
	}
}
