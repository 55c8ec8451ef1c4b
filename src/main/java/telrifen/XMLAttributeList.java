/*
 * Shows a NativeObjectList of XMLAttributeData records as XMLAttribute objects, converting with
 * toNativeObject and fromNativeObject. Bulk adds store clones of the incoming wrappers, and clone
 * builds a new list over cloned records with the same read-only flag.
 */
package telrifen;

import RalveVex.NativeObjectList;
import RalveVex.XMLAttributeData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class XMLAttributeList extends NativeObjectList implements Cloneable {

  XMLAttributeList(List list, boolean isReadOnly) {
    super(list, isReadOnly);
  }

  protected XMLAttribute fromNative(XMLAttributeData attribute) {
    return new XMLAttribute(attribute);
  }

  protected XMLAttributeData toNative(XMLAttribute attribute) {
    return attribute.getAttribute();
  }

  public XMLAttribute item(final int index) {
    return (XMLAttribute) get(index);
  }

  public boolean addAll(Collection collection) {
    return addAll(size(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    // Set from the first hasNext alone: any non-empty collection returns true, and an empty one
    // returns false with nothing added.
    boolean modified = false;
    Iterator iterator = collection.iterator();
    if (iterator.hasNext())
      modified = true;
    while(iterator.hasNext()) {
      Object next = iterator.next();
      try {
        // Inserting a clone keeps the caller's wrapper out of this list; index++ keeps input
        // order, so adding [a, b] at 2 places a at 2 and b at 3.
        XMLAttribute attribute = (XMLAttribute) ((XMLAttribute) next).clone();
        add(index++, attribute);
      }
      catch (CloneNotSupportedException e) {
        // If cloning fails, the caller's own object goes in.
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
      v.add(toNative((XMLAttribute) get(i)).clone());
    }
    return new XMLAttributeList(v, readOnly);
  }

  @Override
  protected Object toNativeObject(Object object) {
    return toNative((XMLAttribute) object);
  }

  @Override
  protected Object fromNativeObject(Object nativeObject) {
    return fromNative((XMLAttributeData) nativeObject);
  }
}
