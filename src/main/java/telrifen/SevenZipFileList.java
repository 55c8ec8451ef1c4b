package telrifen;

import RalveVex.SevenZipFileCore;
import RalveVex.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of SevenZipFile wrappers over SevenZipFileCore records, following the same pattern as the
 * other wrapper lists.
 */
public final class SevenZipFileList
  extends WrapperList
  implements Cloneable {

  SevenZipFileList(List records, boolean areReadOnly) {

    super(records, areReadOnly);

  }

  protected SevenZipFile wrapFile(SevenZipFileCore record) {

    return new SevenZipFile(record);

  }

  protected SevenZipFileCore unwrapFile(SevenZipFile file) {

    return (file).getArchive();

  }

  /**
   * Returns the item at the specified index.
   **/
  public SevenZipFile item(int index) {

    return (SevenZipFile)get(index);

  }

  /**
   * Appends all of the elements in the specified collection to the end of this list, in the order that they are returned by the specified collection's Iterator. The behavior of this operation is undefined if the specified collection is modified while the operation is in progress. (This implies that the behavior of this call is undefined if the specified collection is this list, and this list is nonempty.)
   **/
  @Override
  public boolean addAll(Collection collection) {

    return this.addAll(this.size(), collection);

  }
  @Override
  public boolean addAll(int index,Collection c) {
    // This check runs before c is read, so a read-only list is never partly changed.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    //  Returns true if this list changed.

    boolean ret = false;
    Iterator it     = c.iterator();

    // The return value is true exactly when c is non-empty.
    if (it.hasNext())
      ret=true;

    while (it.hasNext()) {

      //if the Object implements Cloneable, then clone() will be used to make a copy.
      //otherwise a reference to the objects in the collection will be used.
      Object next = it.next();
      try {
        SevenZipFile d = (SevenZipFile) ((SevenZipFile)next).clone();
        // Post-incrementing index keeps c's order from the requested start position.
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

    // Deep copy of every core record. readOnly is preserved.
    Vector v = new Vector();
    for (int i =0; i<size();i++)
      v.add(unwrapFile(this.item(i)).clone());
    return new SevenZipFileList(v,readOnly);

  }

  @Override
  protected Object unwrap(Object o) {

    return unwrapFile((SevenZipFile)o);

  }

  @Override
  protected Object wrap(Object o) {

    return wrapFile((SevenZipFileCore)o);

  }

}

/* end of SevenZipFileList.java */
