/*
 * Presents a backing list of LDAPReferenceData as LDAPReference items through the wrapItem and
 * unwrapItem hooks. addAll inserts clones at consecutive positions, starting at the given index,
 * and returns true only for a non-empty collection. clone copies every underlying data item into a
 * new list with the same read-only setting.
 */
package teltetix;

import PridaRix.LDAPReferenceData;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LDAPReferenceList extends ObjectListBase implements Cloneable {
  LDAPReferenceList(List list, boolean readOnly) {
    super(list, readOnly);
  }
  
  protected LDAPReference wrap(LDAPReferenceData item) {
    return new LDAPReference(item);
  }
  
  protected LDAPReferenceData unwrap(LDAPReference item) {
    return item.getReference();
  }
  
  public LDAPReference item(int index) {
    return (LDAPReference)get(index);
  }
  
  @Override
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }
  
  @Override
  public boolean addAll(int index, Collection c) {
    // A read-only list throws before any item is inserted.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean one = false;
    Iterator i = c.iterator();

    if (i.hasNext()) {
      one = true;
    }

    while (i.hasNext()) {
      Object item = i.next();
      try {
        // An item that is not an LDAPReference fails the cast with ClassCastException. Items
        // inserted before it stay in the list.
        add(index, ((LDAPReference)(((LDAPReference)item).clone())));
      }
      catch (CloneNotSupportedException ex) {
        //ignore; go with a shallow copy
        add(index, item);
      }
      // Advancing index keeps the collection's order. For example, [x, y] added at 0 lands as
      // copies at 0 and 1.
      index++;
    }

    return one;
  }

  @Override
  public int size() {
    return super.size();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector copy = new Vector();
    for (int i = 0; i < size(); ++i) {
        copy.add(unwrap((LDAPReference)get(i)).clone());
    }

    return new LDAPReferenceList(copy, readOnly);
  }
  
  @Override
  protected Object unwrapItem(Object o) {
    return unwrap((LDAPReference)o);
  }
  
  @Override
  protected Object wrapItem(Object o) {
    return wrap((LDAPReferenceData)o);
  }
}
