/*
 * Adapts a map of stored handles for callers that see wrapped objects. Subclasses supply wrapItem
 * and unwrapItem, and each read or write converts one value on the fly. Nothing is cached, so
 * changes to info show at once. Keys pass through unchanged.
 */
package PridaRix;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Live map view over a backing map of handles: reads wrap each handle with wrapItem and writes
 * store unwrapItem's handle. A read-only map refuses every change.
 */
public abstract class ObjectMapBase extends AbstractMap implements Cloneable {

  protected Map info = null;
  protected boolean readOnly = false;

  public ObjectMapBase(Map info, boolean readOnly) {
    this.info = info;
    this.readOnly = readOnly;
  }

  protected abstract Object wrapItem(Object o);
  protected abstract Object unwrapItem(Object o);

  private void checkWritable() {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
  }

  @Override
  public Object get(Object key) {
    Object v = info.get(key);
    // An absent key or a null value gives null without calling wrapItem.
    return v == null ? null : wrapItem(v);
  }

  @Override
  public boolean containsKey(Object key) {
    return info.containsKey(key);
  }

  @Override
  public int size() {
    return info.size();
  }

  @Override
  public Set keySet() {
    // A writable key set writes through: removing a key removes the entry from info directly.
    return readOnly ? Collections.unmodifiableSet(info.keySet()) : info.keySet();
  }

  @Override
  public Object put(Object key, Object value) {
    checkWritable();
    Object old = info.put(key, unwrapItem(value));
    // The previous value is returned wrapped, or null when there was none.
    return old == null ? null : wrapItem(old);
  }

  @Override
  public Object remove(Object key) {
    checkWritable();
    Object old = info.remove(key);
    return old == null ? null : wrapItem(old);
  }

  @Override
  public Set entrySet() {
    return new AbstractSet() {
      public int size() {
        return info.size();
      }
      public Iterator iterator() {
        final Iterator it = info.entrySet().iterator();
        return new Iterator() {
          public boolean hasNext() {
            return it.hasNext();
          }
          public Object next() {
            Map.Entry e = (Map.Entry) it.next();
            // Entries are immutable, so setValue through entrySet is refused even on a writable
            // map. Use put instead.
            return new AbstractMap.SimpleImmutableEntry(e.getKey(), wrapItem(e.getValue()));
          }
          public void remove() {
            // Removal through the iterator obeys the read-only flag.
            checkWritable();
            it.remove();
          }
        };
      }
    };
  }

}
