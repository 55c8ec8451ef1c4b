package teltetix;

import PridaRix.HeaderData;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of Header wrappers stored as core objects; wrapItem and unwrapItem convert between
 * the two.
 */
public final class HeaderList extends ObjectListBase implements Cloneable
{
    HeaderList(List info, boolean lro) {
      super(info, lro);
    }

    protected Header wrapHeader(HeaderData handle) {
      return new Header(handle);
    }
    
    protected HeaderData unwrapHeader(Header wrapper) {
      return wrapper.getImpl();
    }

    public Header item(int index) {
      return (Header) this.get(index);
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
        Header item = (Header) e.next();
        try {
          Header copy = (Header) item.clone();
          add(count++, copy);
        }
        catch (CloneNotSupportedException ex) {
          add(count++, item);
        }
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
        copyInfo.add(this.unwrapHeader((Header) get(i)).clone());

      return new HeaderList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapHeader((Header) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapHeader((HeaderData) o);
    }

    
}
