package telrifen;

import java.util.EventObject;

/**
 * Fields of the startPrefixMapping event; Officedoc fills them before the listener is called.
 */
public class OfficedocStartPrefixMappingEvent extends EventObject {

	public String prefix = null;
	public String URI = null;

	public OfficedocStartPrefixMappingEvent(Object source) {
		super(source);
	}
}
