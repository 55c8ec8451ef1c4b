package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Bzip2 fills them before the listener is called.
 */
public class Bzip2BeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public Bzip2BeginFileEvent(Object source) {
		super(source);
	}
}
