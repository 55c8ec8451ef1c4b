/*
 * Presents a list of TarEntry objects as TARFile elements, converting between the two types
 * through the wrapElement and unwrapElement overrides. Elements added through addAll are cloned
 * first, so the list keeps its own TARFile copies rather than sharing the caller's. clone copies
 * each underlying entry into a new list that keeps the same read-only flag.
 */
package telrifen;

import RalveVex.TarEntry;
import RalveVex.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of the files of a TAR archive.
 * 
 */
public final class TARFileList extends WrappedList implements Cloneable {

  TARFileList(List listobj, boolean readonly) {
    super(listobj, readonly);
  }

  protected TARFile wrap(TarEntry entry) {
    return new TARFile(entry);
  }

  protected TarEntry unwrap(TARFile entry) {
    return entry.getEntry();
  }

  public TARFile item(int i) {
    return (TARFile) this.get(i);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Items go in at consecutive positions, so inserting three files at index 2 puts them at 2, 3
   * and 4 in the collection's order. The result is true whenever c held at least one element. A
   * non-TARFile element throws ClassCastException.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean ret = false;
    Iterator iterator = c.iterator();
    if (iterator.hasNext()) {
      ret = true;
    }
    while (iterator.hasNext()) {
      Object next = iterator.next();
      try {
        TARFile copy = (TARFile) ((TARFile) next).clone();
        add(index++, copy);
      }
      catch (CloneNotSupportedException cnse) {
        add(index++, next);
      }
    }
    return ret;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector newlist = new Vector();
    for (int i = 0; i < size(); ++i) {
      // Each TarEntry is cloned so that the copy does not share entries with this list.
      newlist.add(unwrap((TARFile) this.get(i)).clone());
    }
    return new TARFileList(newlist, readOnly);
  }

  @Override
  protected Object unwrapElement(Object entry) {
    return unwrap((TARFile) entry);
  }

  @Override
  protected Object wrapElement(Object entry) {
    return wrap((TarEntry) entry);
  }
}
