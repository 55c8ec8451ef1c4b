package telrifen;

import java.util.EventObject;

/**
 * Fields of the endPrefixMapping event; Officedoc fills them before the listener is called.
 */
public class OfficedocEndPrefixMappingEvent extends EventObject {

	public String prefix = null;

	public OfficedocEndPrefixMappingEvent(Object source) {
		super(source);
	}
}
