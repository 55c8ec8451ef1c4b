package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Tar fills them before the listener is called.
 */
public class TarEndFileEvent extends EventObject {

	public int index = 0;

	public TarEndFileEvent(Object source) {
		super(source);
	}
}
