/*
 * Keeps XMLAttribute wrappers in an ObjectListBase; the wrapItem and unwrapItem overrides convert
 * between NativeAttribute handles and wrappers. Bulk adds insert clones of the given attributes,
 * and clone builds a new list from cloned handles.
 */
package teltetix;

import PridaRix.NativeAttribute;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLAttributeList extends ObjectListBase implements Cloneable
{
    XMLAttributeList(List info, boolean lro) {
      super(info, lro);
    }

    protected XMLAttribute wrapAttribute(NativeAttribute handle) {
      return new XMLAttribute(handle);
    }
    
    protected NativeAttribute unwrapAttribute(XMLAttribute wrapper) {
      return wrapper.getHandle();
    }

    public XMLAttribute item(int index) {
      return (XMLAttribute) this.get(index);
    }

    @Override
    public boolean addAll(Collection c) {
      return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
      // A read-only list rejects the call before anything is inserted.
      if (readOnly)
        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      
      // Items go to consecutive positions from index, in iteration order: two attributes added at
      // index 2 land at 2 and 3.
      int count = index;
      boolean hasElems = false;
      Iterator e = c.iterator();
      // The result is true exactly when the collection had at least one item. Every item must be
      // an XMLAttribute, or the cast throws ClassCastException.
      if (e.hasNext()) hasElems = true;

      // inserts copies of the given attributes
      while (e.hasNext()) {
        Object next = e.next();
        try {
          add(count, (XMLAttribute) ((XMLAttribute) next).clone());
        }
        catch (CloneNotSupportedException ex) {
          add(count, next);
        }
        count++;
      }
      return hasElems;
    }



    @Override
    public int size() {
      return super.size();
    }

    /**
     * Clones each item's native handle into a Vector, then builds a new list on that Vector with
     * the same read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      Vector copyInfo = new Vector();
      for (int i = 0; i < this.size(); i++)
        copyInfo.add(this.unwrapAttribute((XMLAttribute) get(i)).clone());

      return new XMLAttributeList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapAttribute((XMLAttribute) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapAttribute((NativeAttribute) o);
    }

    
}
