package telrifen;

import java.util.EventObject;

/**
 * Fields of the meta event; Officedoc fills them before the listener is called.
 */
public class OfficedocMetaEvent extends EventObject {

	public String text = null;

	public OfficedocMetaEvent(Object source) {
		super(source);
	}
}
