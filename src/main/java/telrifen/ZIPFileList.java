/*
 * Wraps a NativeObjectList of ZIPFileData records so callers get ZIPFile objects, unwrapping on
 * insert and wrapping on read. Bulk adds store clones of the incoming ZIPFile objects, and clone
 * builds a new list from cloned records, read-only if this one is.
 */
package telrifen;

import RalveVex.NativeObjectList;
import RalveVex.ZIPFileData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ZIPFileList extends NativeObjectList implements Cloneable {

  ZIPFileList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  protected ZIPFile fromNative(ZIPFileData file) {
    return new ZIPFile(file);
  }

  protected ZIPFileData toNative(ZIPFile file) {
    return file.getFile();
  }

  public ZIPFile item(final int index) {
    return (ZIPFile) get(index);
  }

  public boolean addAll(Collection collection) {
    return addAll(size(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    boolean modified = false;
    Iterator iterator = collection.iterator();
    // The return value reflects only whether the collection is empty.
    if (iterator.hasNext())
      modified = true;
    while(iterator.hasNext()) {
      Object next = iterator.next();
      try {
        ZIPFile file = (ZIPFile) ((ZIPFile) next).clone();
        add(index++, file);
      }
      catch (CloneNotSupportedException e) {
        // On a failed clone, the caller's ZIPFile itself is added instead of a copy.
        add(index++, next);
      }
    }
    return modified;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < size(); i++) {
      // The new list holds clones of the stored records rather than the records themselves.
      v.add(toNative((ZIPFile) get(i)).clone());
    }
    return new ZIPFileList(v, readOnly);
  }

  @Override
  protected Object toNativeObject(Object object) {
    return toNative((ZIPFile) object);
  }

  @Override
  protected Object fromNativeObject(Object nativeObject) {
    return fromNative((ZIPFileData) nativeObject);
  }
}
