package telrifen;

import java.util.EventObject;

/**
 * Fields of the specialSection event; Officedoc fills them before the listener is called.
 */
public class OfficedocSpecialSectionEvent extends EventObject {

	public String sectionId = null;
	public String text = null;

	public OfficedocSpecialSectionEvent(Object source) {
		super(source);
	}
}
