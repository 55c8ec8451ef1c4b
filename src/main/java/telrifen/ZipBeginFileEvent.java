package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Zip fills them before the listener is called.
 */
public class ZipBeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public ZipBeginFileEvent(Object source) {
		super(source);
	}
}
