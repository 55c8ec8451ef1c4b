package telrifen;

import java.util.EventObject;

/**
 * Fields of the PI event; Officedoc fills them before the listener is called.
 */
public class OfficedocPIEvent extends EventObject {

	public String text = null;

	public OfficedocPIEvent(Object source) {
		super(source);
	}
}
