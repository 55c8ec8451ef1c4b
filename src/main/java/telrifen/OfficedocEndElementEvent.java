package telrifen;

import java.util.EventObject;

/**
 * Fields of the endElement event; Officedoc fills them before the listener is called.
 */
public class OfficedocEndElementEvent extends EventObject {

	public String namespace = null;
	public String element = null;
	public String QName = null;
	public boolean isEmpty = false;

	public OfficedocEndElementEvent(Object source) {
		super(source);
	}
}
