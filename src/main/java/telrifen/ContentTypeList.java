/*
 * Presents a list of ContentTypeData objects as ContentType wrappers. wrapItem and unwrapItem
 * convert between the two for the delegating base list. addAll inserts a clone of each given item,
 * or the item itself if cloning fails, and clone builds a new list over cloned delegates with the
 * same read-only flag.
 */
package telrifen;

import RalveVex.ContentTypeData;
import RalveVex.DelegatingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of ContentType.
 *
 **/
public final class ContentTypeList extends DelegatingList implements Cloneable
{
	ContentTypeList(List wrapped, boolean readOnly) {
		super(wrapped, readOnly);
	}

	protected ContentType wrap(ContentTypeData iDelegate) {
		return new ContentType(iDelegate);
	}

	protected ContentTypeData unwrap(ContentType iWrapper) {
		return iWrapper.getDelegate();
	}

	public ContentType item(int index) {
		return (ContentType) get(index);
	}

	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	/**
	 * The result is true whenever c is non-empty, decided before any insert. location advances per
	 * item, so two items added at 3 land at 3 and 4 in input order.
	 */
	public boolean addAll(int location, Collection c) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean changed = false;
		Iterator i = c.iterator();
		if (i.hasNext()) changed = true;
		while (i.hasNext()) {
			Object next = i.next();
			try {
				ContentType copy = (ContentType) ((ContentType) next).clone();
				add(location++, copy);
			} catch (CloneNotSupportedException e) {
				add(location++, next);
			}
		}
		return changed;
	}

	public int size() {
		return super.size();
	}

	public Object clone() throws CloneNotSupportedException {
		Vector result = new Vector();
		for (int i=0; i < size(); i++) {
			result.add(unwrap((ContentType) get(i)).clone());
		}
		return new ContentTypeList(result, readOnly);
	}

	@Override
	protected Object unwrapItem(Object iWrapper) {
		return unwrap((ContentType) iWrapper);
	}

	@Override
	protected Object wrapItem(Object iDelegate) {
		return wrap((ContentTypeData) iDelegate);
	}

}
