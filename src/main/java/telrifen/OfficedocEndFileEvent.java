package telrifen;

import java.util.EventObject;

/**
 * Fields of the endFile event; Officedoc fills them before the listener is called.
 */
public class OfficedocEndFileEvent extends EventObject {

	public int index = 0;

	public OfficedocEndFileEvent(Object source) {
		super(source);
	}
}
