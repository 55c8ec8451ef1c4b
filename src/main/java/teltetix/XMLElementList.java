/*
 * Keeps XMLElement wrappers in an ObjectListBase; the wrapItem and unwrapItem overrides convert
 * between NativeElement handles and wrappers. Bulk adds insert clones of the given elements, and
 * clone rebuilds the list from cloned handles.
 */
package teltetix;

import PridaRix.NativeElement;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLElementList extends ObjectListBase implements Cloneable
{
    XMLElementList(List info, boolean lro) {
      super(info, lro);
    }

    protected XMLElement wrapElement(NativeElement handle) {
      return new XMLElement(handle);
    }
    
    protected NativeElement unwrapElement(XMLElement wrapper) {
      return wrapper.getHandle();
    }

    public XMLElement item(int index) {
      return (XMLElement) this.get(index);
    }

    @Override
    public boolean addAll(Collection c) {
      return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
      // A read-only list throws before any insertion.
      if (readOnly)
        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      
      // Each item goes to the next position after the previous one, so one element added at index
      // 5 lands at 5.
      int count = index;
      boolean hasElems = false;
      Iterator e = c.iterator();
      // True exactly when the collection was non-empty. Items that are not XMLElement make the
      // cast throw ClassCastException.
      if (e.hasNext()) hasElems = true;

      // inserts copies of the given elements
      while (e.hasNext()) {
        Object next = e.next();
        try {
          add(count, (XMLElement) ((XMLElement) next).clone());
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
     * Clones each item's native handle into a Vector and builds a new list on it with the same
     * read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      Vector copyInfo = new Vector();
      for (int i = 0; i < this.size(); i++)
        copyInfo.add(this.unwrapElement((XMLElement) get(i)).clone());

      return new XMLElementList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapElement((XMLElement) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapElement((NativeElement) o);
    }

    
}
