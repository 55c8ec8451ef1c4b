package telrifen;

import java.util.EventObject;

/**
 * Fields of the characters event; Officedoc fills them before the listener is called.
 */
public class OfficedocCharactersEvent extends EventObject {

	public String text = null;

	public OfficedocCharactersEvent(Object source) {
		super(source);
	}
}
