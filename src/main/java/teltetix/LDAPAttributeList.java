/*
 * Presents a backing list of LDAPAttributeData as LDAPAttribute items: wrapItem and unwrapItem
 * override the base class hooks, so each item is wrapped on the way out and unwrapped on the way
 * in. addAll inserts copies rather than the caller's objects. clone copies every underlying data
 * item into a new list with the same read-only setting.
 */
package teltetix;

import PridaRix.LDAPAttributeData;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LDAPAttributeList extends ObjectListBase implements Cloneable {
  LDAPAttributeList(List list, boolean readOnly) {
    super(list, readOnly);
  }
  
  protected LDAPAttribute wrap(LDAPAttributeData item) {
    return new LDAPAttribute(item);
  }
  
  protected LDAPAttributeData unwrap(LDAPAttribute item) {
    return item.getAttribute();
  }
  
  public LDAPAttribute item(int index) {
    return (LDAPAttribute)get(index);
  }
  
  @Override
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }
  
  @Override
  public boolean addAll(int index, Collection c) {
    // A read-only list rejects the whole batch before any item is inserted.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    // one turns true whenever c has an element, so the result is false only for an empty
    // collection.
    boolean one = false;
    Iterator i = c.iterator();

    if (i.hasNext()) {
      one = true;
    }

    while (i.hasNext()) {
      LDAPAttribute attr = (LDAPAttribute)i.next();
      try {
        // Each clone goes at index, and index is then advanced so c's order is kept. For example,
        // adding [a, b] at 2 puts a copy of a at 2 and a copy of b at 3.
        add(index, ((LDAPAttribute)(attr.clone())));
      }
      catch (CloneNotSupportedException ex) {
        //ignore; go with a shallow copy
        add(index, attr);
      }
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
        // Clones the data items, not the wrappers, so the new list shares nothing with this one.
        copy.add(unwrap((LDAPAttribute)get(i)).clone());
    }

    return new LDAPAttributeList(copy, readOnly);
  }
  
  @Override
  protected Object unwrapItem(Object o) {
    return unwrap((LDAPAttribute)o);
  }
  
  @Override
  protected Object wrapItem(Object o) {
    return wrap((LDAPAttributeData)o);
  }
}
