/*
 * List of SSH prompts built on ListAdapter, converting core objects to SSHPrompt wrappers and
 * back; addAll inserts clones of the given prompts.
 */
package melbevan;

import FenlaVik.SSHPromptImpl;
import FenlaVik.ListAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SSHPromptList extends ListAdapter implements Cloneable {

	SSHPromptList(List adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected SSHPrompt wrap(SSHPromptImpl obj) {
		return new SSHPrompt(obj);
	}
	
	protected SSHPromptImpl unwrap(SSHPrompt obj) {
		return obj.getDelegate();
	}

	public SSHPrompt item(int index) {
		return (SSHPrompt) this.get(index);
	}

	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Throws UnsupportedOperationException when the list is read-only. Each prompt is cloned and
	 * inserted at index, then index+1, so [p, q] added at 0 lands as copies at 0 and 1; if cloning
	 * is refused, the original goes in instead. Returns true whenever the collection had an
	 * element.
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
				add(index++, (SSHPrompt)((SSHPrompt) next).clone());
			} catch (CloneNotSupportedException e) {
				add(index++, next);
			}
		}
		return modified;
	}

	public int size() {
		return super.size();
	}

	/**
	 * Clones every core object into a Vector and wraps it in a new list with the same read-only
	 * flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector tempList = new Vector();
		for (int i = 0; i < this.size(); i++) {
			tempList.add(unwrap((SSHPrompt) this.get(i)).clone());
		}
		return new SSHPromptList(tempList, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((SSHPrompt) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((SSHPromptImpl) o);
  }

}
