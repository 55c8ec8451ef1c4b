package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Sevenzip fills them before the listener is called.
 */
public class SevenzipBeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public SevenzipBeginFileEvent(Object source) {
		super(source);
	}
}
