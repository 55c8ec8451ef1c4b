package telrifen;

import java.util.EventObject;

/**
 * Fields of the evalEntity event; Officedoc fills them before the listener is called.
 */
public class OfficedocEvalEntityEvent extends EventObject {

	public String entity = null;
	public String value = null;

	public OfficedocEvalEntityEvent(Object source) {
		super(source);
	}
}
