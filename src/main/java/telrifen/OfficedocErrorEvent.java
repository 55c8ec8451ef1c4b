package telrifen;

import java.util.EventObject;

/**
 * Fields of the error event; Officedoc fills them before the listener is called.
 */
public class OfficedocErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	public OfficedocErrorEvent(Object source) {
		super(source);
	}
}
