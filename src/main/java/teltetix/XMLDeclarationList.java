/*
 * Keeps XMLDeclaration wrappers in an ObjectListBase; the wrapItem and unwrapItem overrides
 * convert between NativeDeclaration handles and wrappers. addAll inserts clones of the given
 * declarations, and clone builds a new list from cloned handles while keeping the read-only flag.
 */
package teltetix;

import PridaRix.NativeDeclaration;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLDeclarationList extends ObjectListBase implements Cloneable
{
    XMLDeclarationList(List info, boolean lro) {
      super(info, lro);
    }

    protected XMLDeclaration wrapDeclaration(NativeDeclaration handle) {
      return new XMLDeclaration(handle);
    }
    
    protected NativeDeclaration unwrapDeclaration(XMLDeclaration wrapper) {
      return wrapper.getHandle();
    }

    public XMLDeclaration item(int index) {
      return (XMLDeclaration) this.get(index);
    }

    @Override
    public boolean addAll(Collection c) {
      return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
      // Throws before inserting anything when the list is read-only.
      if (readOnly)
        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      
      // Positions advance from index for each item: three declarations added at index 0 land at 0,
      // 1 and 2.
      int count = index;
      boolean hasElems = false;
      Iterator e = c.iterator();
      // Returns true only for a non-empty collection. If a clone fails with
      // CloneNotSupportedException, the original declaration is inserted instead.
      if (e.hasNext()) hasElems = true;

      // inserts copies of the given declarations
      while (e.hasNext()) {
        Object next = e.next();
        try {
          add(count, (XMLDeclaration) ((XMLDeclaration) next).clone());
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
     * Clones each item's native handle into a Vector and wraps that Vector in a new list with the
     * same read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      Vector copyInfo = new Vector();
      for (int i = 0; i < this.size(); i++)
        copyInfo.add(this.unwrapDeclaration((XMLDeclaration) get(i)).clone());

      return new XMLDeclarationList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapDeclaration((XMLDeclaration) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapDeclaration((NativeDeclaration) o);
    }

    
}
