package teltetix;

import PridaRix.MIMEPartData;
import PridaRix.ObjectListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of MIMEPart wrappers stored as core objects; wrapItem and unwrapItem convert between
 * the two.
 */
public final class MIMEPartList extends ObjectListBase implements Cloneable
{
    MIMEPartList(List info, boolean lro) {
      super(info, lro);
    }

    protected MIMEPart wrapMIMEPart(MIMEPartData handle) {
      return new MIMEPart(handle);
    }
    
    protected MIMEPartData unwrapMIMEPart(MIMEPart wrapper) {
      return wrapper.getImpl();
    }

    public MIMEPart item(int index) {
      return (MIMEPart) this.get(index);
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
          add(count, (MIMEPart) ((MIMEPart) next).clone());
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
        copyInfo.add(this.unwrapMIMEPart((MIMEPart) get(i)).clone());

      return new MIMEPartList(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapMIMEPart((MIMEPart) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapMIMEPart((MIMEPartData) o);
    }

    
}
