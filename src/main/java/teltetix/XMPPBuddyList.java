/*
 * Keeps XMPPBuddy wrappers in an ObjectListBase; the wrapItem and unwrapItem overrides convert
 * between NativeBuddy handles and wrappers. addAll inserts clones of the given buddies, and clone
 * builds a new list from cloned handles.
 */
package teltetix;

import PridaRix.NativeBuddy;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMPPBuddyList extends ObjectListBase implements Cloneable
{
    XMPPBuddyList(List info, boolean lro) {
      super(info, lro);
    }

    protected XMPPBuddy wrapBuddy(NativeBuddy handle) {
      return new XMPPBuddy(handle);
    }
    
    protected NativeBuddy unwrapBuddy(XMPPBuddy wrapper) {
      return wrapper.getHandle();
    }

    public XMPPBuddy item(int index) {
      return (XMPPBuddy) this.get(index);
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
      
      // The post-increment in add places items at index, index plus 1, and so on: two buddies at
      // index 3 land at 3 and 4.
      int count = index;
      boolean hasElems = false;
      Iterator e = c.iterator();
      // Returns true exactly when the collection had at least one item; each item must be an
      // XMPPBuddy or the cast throws ClassCastException.
      if (e.hasNext()) hasElems = true;

      // inserts copies of the given buddies
      while (e.hasNext()) {
        Object item = e.next();
        try {
          item = (XMPPBuddy) ((XMPPBuddy) item).clone();
        }
        catch (CloneNotSupportedException ex) {
          // the original buddy is inserted when it cannot be copied
        }
        add(count++, item);
      }
      return hasElems;
    }



    @Override
    public int size() {
      return super.size();
    }

    /**
     * Clones each native handle into a Vector and builds a new list on it with the same read-only
     * flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      Vector copyInfo = new Vector();
      for (int i = 0; i < this.size(); i++)
        copyInfo.add(this.unwrapBuddy((XMPPBuddy) get(i)).clone());

      return new XMPPBuddyList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapBuddy((XMPPBuddy) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapBuddy((NativeBuddy) o);
    }

    
}
