package teltetix;

import PridaRix.JSONElementData;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of JSONElement wrappers stored as core objects; wrapItem and unwrapItem convert between
 * the two.
 */
public final class JSONElementList extends ObjectListBase implements Cloneable
{
    JSONElementList(List info, boolean lro) {
      super(info, lro);
    }

    protected JSONElement wrapJSONElement(JSONElementData handle) {
      return new JSONElement(handle);
    }
    
    protected JSONElementData unwrapJSONElement(JSONElement wrapper) {
      return wrapper.getImpl();
    }

    public JSONElement item(int index) {
      return (JSONElement) this.get(index);
    }

    @Override
    public boolean addAll(Collection c) {
      // Appends at the end of the list.
      return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
      // Read-only lists reject additions before the collection is read.
      if (readOnly)
        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      
      // Items go in consecutively from index; adding two at index 3 fills positions 3 and 4.
      int count = index;
      boolean hasElems = false;
      Iterator e = c.iterator();
      if (e.hasNext()) hasElems = true;

      // inserts copies of the given items
      while (e.hasNext()) {
        Object next = e.next();
        try {
          add(count, (JSONElement) ((JSONElement) next).clone());
        }
        catch (CloneNotSupportedException ex) {
          add(count, next);
        }
        count++;
      }
      // True whenever c held at least one element.
      return hasElems;
    }



    @Override
    public int size() {
      return super.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      Vector copyInfo = new Vector();
      for (int i = 0; i < this.size(); i++)
        copyInfo.add(this.unwrapJSONElement((JSONElement) get(i)).clone());

      return new JSONElementList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapJSONElement((JSONElement) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapJSONElement((JSONElementData) o);
    }

    
}
