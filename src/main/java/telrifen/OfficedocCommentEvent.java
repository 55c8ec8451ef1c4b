package telrifen;

import java.util.EventObject;

/**
 * Fields of the comment event; Officedoc fills them before the listener is called.
 */
public class OfficedocCommentEvent extends EventObject {

	public String text = null;

	public OfficedocCommentEvent(Object source) {
		super(source);
	}
}
