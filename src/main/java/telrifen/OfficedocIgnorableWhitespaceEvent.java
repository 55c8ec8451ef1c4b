package telrifen;

import java.util.EventObject;

/**
 * Fields of the ignorableWhitespace event; Officedoc fills them before the listener is called.
 */
public class OfficedocIgnorableWhitespaceEvent extends EventObject {

	public String text = null;

	public OfficedocIgnorableWhitespaceEvent(Object source) {
		super(source);
	}
}
