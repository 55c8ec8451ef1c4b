package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Tar fills them before the listener is called.
 */
public class TarBeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public TarBeginFileEvent(Object source) {
		super(source);
	}
}
