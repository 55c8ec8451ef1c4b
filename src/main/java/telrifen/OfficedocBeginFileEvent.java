package telrifen;

import java.util.EventObject;

/**
 * Fields of the beginFile event; Officedoc fills them before the listener is called.
 */
public class OfficedocBeginFileEvent extends EventObject {

	public int index = 0;
	public boolean skip = false;

	public OfficedocBeginFileEvent(Object source) {
		super(source);
	}
}
