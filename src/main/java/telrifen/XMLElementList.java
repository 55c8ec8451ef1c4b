/*
 * Adapts a NativeObjectList that stores XMLElementData records so callers see XMLElement objects;
 * each wrapper is unwrapped on the way in and re-wrapped on the way out. A list built read-only
 * rejects bulk adds.
 */
package telrifen;

import RalveVex.NativeObjectList;
import RalveVex.XMLElementData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLElementList extends NativeObjectList implements Cloneable {

  XMLElementList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  protected XMLElement fromNative(XMLElementData element) {
    return new XMLElement(element);
  }

  protected XMLElementData toNative(XMLElement element) {
    return element.getElement();
  }

  public XMLElement item(final int index) {
    return (XMLElement) get(index);
  }

  public boolean addAll(Collection collection) {
    // Appends at size(), so the single-collection form adds to the end under the indexed form's
    // rules.
    return addAll(size(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    boolean modified = false;
    Iterator iterator = collection.iterator();
    if (iterator.hasNext())
      modified = true;
    while(iterator.hasNext()) {
      Object next = iterator.next();
      try {
        // Each element must be an XMLElement, or the cast throws ClassCastException; a clone, not
        // the caller's object, is stored.
        XMLElement element = (XMLElement) ((XMLElement) next).clone();
        add(index++, element);
      }
      catch (CloneNotSupportedException e) {
        add(index++, next);
      }
    }
    // True for any non-empty input, false for an empty one.
    return modified;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < size(); i++) {
      // Clones records, not wrappers, since the new list stores records.
      v.add(toNative((XMLElement) get(i)).clone());
    }
    return new XMLElementList(v, readOnly);
  }

  @Override
  protected Object toNativeObject(Object object) {
    return toNative((XMLElement) object);
  }

  @Override
  protected Object fromNativeObject(Object nativeObject) {
    return fromNative((XMLElementData) nativeObject);
  }
}
