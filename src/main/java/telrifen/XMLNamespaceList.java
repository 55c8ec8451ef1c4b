/*
 * Exposes a NativeObjectList of XMLNamespaceData records as XMLNamespace objects, converting in
 * both directions through the record inside each wrapper. Bulk inserts copy incoming wrappers by
 * clone, and clone copies the stored records into a new list carrying the same read-only flag.
 */
package telrifen;

import RalveVex.NativeObjectList;
import RalveVex.XMLNamespaceData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLNamespaceList extends NativeObjectList implements Cloneable {

  XMLNamespaceList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  protected XMLNamespace fromNative(XMLNamespaceData namespace) {
    return new XMLNamespace(namespace);
  }

  protected XMLNamespaceData toNative(XMLNamespace namespace) {
    return namespace.getNamespace();
  }

  public XMLNamespace item(final int index) {
    return (XMLNamespace) get(index);
  }

  public boolean addAll(Collection collection) {
    return addAll(size(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    // Checked first, so a read-only list throws even for an empty collection.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    boolean modified = false;
    Iterator iterator = collection.iterator();
    if (iterator.hasNext())
      modified = true;
    while(iterator.hasNext()) {
      Object next = iterator.next();
      try {
        // The stored entry wraps a record cloned from the caller's rather than the caller's
        // wrapper itself.
        XMLNamespace namespace = (XMLNamespace) ((XMLNamespace) next).clone();
        // The index advances per element, so [x, y, z] added at 0 lands at 0, 1 and 2, ahead of
        // the old items.
        add(index++, namespace);
      }
      catch (CloneNotSupportedException e) {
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
      v.add(toNative((XMLNamespace) get(i)).clone());
    }
    return new XMLNamespaceList(v, readOnly);
  }

  @Override
  protected Object toNativeObject(Object object) {
    return toNative((XMLNamespace) object);
  }

  @Override
  protected Object fromNativeObject(Object nativeObject) {
    return fromNative((XMLNamespaceData) nativeObject);
  }
}
