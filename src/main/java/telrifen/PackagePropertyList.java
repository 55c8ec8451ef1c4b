package telrifen;

import RalveVex.PackagePropertyData;
import RalveVex.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of PackagePropertyData records handed out as PackageProperty wrappers. wrap and unwrap
 * convert in each direction, and readOnly blocks addAll.
 */
public final class PackagePropertyList 
  extends WrapperList
  implements Cloneable
{
  /**
   * The records list goes straight to WrapperList and is not copied in this class.
   */
  PackagePropertyList(List records, boolean areReadOnly) {
    
    super(records, areReadOnly);

  }

  protected PackageProperty wrapProperty(PackagePropertyData record) {
    
    return new PackageProperty(record);

  }

  protected PackagePropertyData unwrapProperty(PackageProperty property) {
    
    return property.getProperty();

  }

  /**
   * Returns the item at the specified index.
   **/
  public PackageProperty item(int index) {
    
    return (PackageProperty)get(index);

  }

  /**
   * Appends all of the elements in the specified collection to the end of this list, in the order that they are returned by the specified collection's Iterator. The behavior of this operation is undefined if the specified collection is modified while the operation is in progress. (This implies that the behavior of this call is undefined if the specified collection is this list, and this list is nonempty.)
   **/
  @Override
  public boolean addAll(Collection collection) {
    
    return addAll(size(), collection);

  }
  /**
   * Inserts all of the elements in the specified collection into this list, starting at the specified position. 
   * Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their indices). 
   * The new elements will appear in the list in the order that they are returned by the specified collection's iterator. 
   * @param index – index at which to insert first element from the specified collection.
   * @param c – elements to be inserted into this list.
   * @return true if this list changed
   **/
  @Override
  public boolean addAll(int index,Collection c) {
    // This check runs before c is iterated, so a read-only list is left unchanged and nothing is
    // read from c.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    //  Returns true if this list changed.

    boolean ret = false;
    Iterator it     = c.iterator();

    // The result is true exactly when c has at least one element, and it is settled before any
    // insertion happens.
    if (it.hasNext())
      ret=true;

    while (it.hasNext() ) {

      //if the Object implements Cloneable, then clone() will be used to make a copy.
      //otherwise a reference to the objects in the collection will be used.
      Object next = it.next();
      try {
        PackageProperty d = (PackageProperty) ((PackageProperty)next).clone();
        // index is post-incremented, so the items keep c's iteration order. Inserting two items at
        // index 1 places them at 1 and 2 and shifts the old item at 1 to 3.
        add(index++, d);
      } catch (CloneNotSupportedException e) {
        add(index++, next);
      }
    }

    return  ret;

  }

  @Override
  public int size() {
    
    return super.size();

  }

  //Cloneable implementation
  @Override
  public Object clone() throws CloneNotSupportedException {
    
    // Deep copy: each core record is cloned, so edits to the copy's items do not reach this list.
    // The read-only flag carries over.
    Vector v = new Vector();
    for (int i =0; i<size();i++)
      v.add(unwrapProperty(item(i)).clone());
    return new PackagePropertyList(v,readOnly);

  }

  @Override
  protected Object unwrap(Object o) {
    
    return unwrapProperty((PackageProperty)o);

  }

  @Override
  protected Object wrap(Object o) {
    
    return wrapProperty((PackagePropertyData)o);

  }
          
}

/* end of PackagePropertyList.java */
