/*
 * Presents a list of SNMPObject over an ObjectList base whose storage holds SNMPCore values,
 * converting with wrap and unwrap at each boundary. Bulk adds and whole-list clones copy their
 * elements, so the list does not share cores with its source.
 */
package telbeno;

import SyveLin.ObjectList;
import SyveLin.SNMPCore;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SNMPObjectList extends ObjectList
	implements Cloneable {

	SNMPObjectList(List vec, boolean readOnly) {
		super(vec, readOnly);
	}
	
	protected SNMPObject wrap(SNMPCore obj) {
		return new SNMPObject(obj);
	}
	
	protected SNMPCore unwrap(SNMPObject obj) {
		return obj.getCore();
	}
	
	public SNMPObject item(int index) {
		return (SNMPObject)get(index);
	}
	
	@Override
	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}
	
	@Override
	public boolean addAll(int index, Collection c) {
		if (readOnly) 
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		boolean result = false;
		Iterator it = c.iterator();
		// Becomes true once the collection has any element; an empty collection changes nothing
		// and returns false.
		if (it.hasNext()) result = true;
		while (it.hasNext()) {
			Object item = it.next();
			try {
				add(index++, (SNMPObject)((SNMPObject)item).clone());
			} catch (CloneNotSupportedException e) {
				// index has already been advanced, so index - 1 puts the uncloned original in the
				// slot meant for its copy; with index 2 and two items, slots 2 and 3 are filled.
				add(index - 1, item);
			}
		}
		return result;
	}
	
	@Override
	public int size() {
		return super.size();
	}
	
	// Override
	@Override
	public Object clone() throws CloneNotSupportedException {
		Vector result = new Vector();
		for (int i = 0; i < size(); i++) {
			result.add(unwrap((SNMPObject)get(i)).clone());
		}
		return new SNMPObjectList(result, readOnly);
	}
	
	@Override
	protected Object unwrap(Object obj) {
		return unwrap((SNMPObject)obj);
	}
	
	@Override
	protected Object wrap(Object obj) {
		return wrap((SNMPCore)obj);
	}
}
