package PridaRix;

import java.util.AbstractList;
import java.util.List;

/**
 * Live list view over a backing list of handles: reads wrap each handle with wrapItem and writes
 * store unwrapItem's handle. A read-only list refuses every change.
 */
public abstract class ObjectListBase extends AbstractList implements Cloneable {

  protected List info = null;
  protected boolean readOnly = false;

  public ObjectListBase(List info, boolean readOnly) {
    this.info = info;
    this.readOnly = readOnly;
  }

  protected abstract Object wrapItem(Object o);
  protected abstract Object unwrapItem(Object o);

  private void checkWritable() {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
  }

  @Override
  public Object get(int index) {
    return wrapItem(info.get(index));
  }

  @Override
  public int size() {
    return info.size();
  }

  @Override
  public Object set(int index, Object o) {
    checkWritable();
    return wrapItem(info.set(index, unwrapItem(o)));
  }

  @Override
  public void add(int index, Object o) {
    checkWritable();
    info.add(index, unwrapItem(o));
  }

  @Override
  public Object remove(int index) {
    checkWritable();
    return wrapItem(info.remove(index));
  }

}
