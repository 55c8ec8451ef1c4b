/*
 * Keeps XMLNamespace wrappers in an ObjectListBase; the wrapItem and unwrapItem overrides convert
 * between NativeNamespace handles and wrappers. addAll inserts clones of the given namespaces, and
 * clone copies every native handle into a new list.
 */
package teltetix;

import PridaRix.NativeNamespace;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLNamespaceList extends ObjectListBase implements Cloneable
{
    XMLNamespaceList(List info, boolean lro) {
      super(info, lro);
    }

    protected XMLNamespace wrapNamespace(NativeNamespace handle) {
      return new XMLNamespace(handle);
    }
    
    protected NativeNamespace unwrapNamespace(XMLNamespace wrapper) {
      return wrapper.getHandle();
    }

    public XMLNamespace item(int index) {
      return (XMLNamespace) this.get(index);
    }

    @Override
    public boolean addAll(Collection c) {
      return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
      // Read-only lists reject the call before anything changes.
      if (readOnly)
        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      
      // Insertion positions start at index and grow by one per item: two namespaces at index 1
      // land at 1 and 2.
      int count = index;
      boolean hasElems = false;
      Iterator e = c.iterator();
      // Returns true only if the collection had an item. A failed clone falls back to inserting
      // the original namespace.
      if (e.hasNext()) hasElems = true;

      // inserts copies of the given namespaces
      while (e.hasNext()) {
        Object item = e.next();
        try {
          add(count, (XMLNamespace) ((XMLNamespace) item).clone());
        }
        catch (CloneNotSupportedException ex) {
          add(count, item);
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
     * Builds a Vector of cloned native handles and wraps it in a new list with the same read-only
     * flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      Vector copyInfo = new Vector();
      for (int i = 0; i < this.size(); i++)
        copyInfo.add(this.unwrapNamespace((XMLNamespace) get(i)).clone());

      return new XMLNamespaceList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapNamespace((XMLNamespace) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapNamespace((NativeNamespace) o);
    }

    
}
