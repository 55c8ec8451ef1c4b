package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Bzip2 fills them before the listener is called.
 */
public class Bzip2EndFileEvent extends EventObject {

	public int index = 0;

	public Bzip2EndFileEvent(Object source) {
		super(source);
	}
}
