/*
 * List of file attribute entries built on ListAdapter, converting between core objects and
 * SFTPFileAttributes wrappers; addAll inserts clones rather than the caller's objects.
 */
package melbevan;

import FenlaVik.SFTPFileAttributesImpl;
import FenlaVik.ListAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SFTPFileAttributesList extends ListAdapter implements Cloneable {

	SFTPFileAttributesList(List adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected SFTPFileAttributes wrap(SFTPFileAttributesImpl obj) {
		return new SFTPFileAttributes(obj);
	}
	
	protected SFTPFileAttributesImpl unwrap(SFTPFileAttributes obj) {
		return obj.getDelegate();
	}

	public SFTPFileAttributes item(int index) {
		return (SFTPFileAttributes) this.get(index);
	}

	/**
	 * Appends by inserting at the current size.
	 */
	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Throws when the list is read-only. Elements are cloned and inserted at index, then index+1
	 * and so on, which keeps their order: adding [a, b] at index 2 puts copies of a and b at 2 and
	 * 3. Returns true for any non-empty collection, and an element that is not an
	 * SFTPFileAttributes throws ClassCastException.
	 */
	public boolean addAll(int index, Collection c) {
		if (readOnly) {
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		}
		boolean modified = false;
		Iterator i = c.iterator();
		if (i.hasNext()) {
			modified = true;
		}
		while (i.hasNext()) {
			Object next = i.next();
			try {
				add(index++, (SFTPFileAttributes)((SFTPFileAttributes) next).clone());
			} catch (CloneNotSupportedException e) {
				// If cloning is refused, the original object goes in instead of a copy.
				add(index++, next);
			}
		}
		return modified;
	}

	public int size() {
		return super.size();
	}

	/**
	 * Builds a Vector of cloned core objects and wraps it in a new list that keeps this list's
	 * read-only flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector tempList = new Vector();
		for (int i = 0; i < this.size(); i++) {
			tempList.add(unwrap((SFTPFileAttributes) this.get(i)).clone());
		}
		return new SFTPFileAttributesList(tempList, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((SFTPFileAttributes) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((SFTPFileAttributesImpl) o);
  }

}
