package RalveVex;

import java.util.List;

/**
 * The live list view of PridaRix.ObjectListBase with its hooks named toNativeObject and
 * fromNativeObject: the core list holds native records, readers see their wrappers.
 */
public abstract class NativeObjectList extends PridaRix.ObjectListBase {

  public NativeObjectList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  protected abstract Object toNativeObject(Object o);
  protected abstract Object fromNativeObject(Object o);

  @Override
  protected final Object wrapItem(Object o) {
    return fromNativeObject(o);
  }

  @Override
  protected final Object unwrapItem(Object o) {
    return toNativeObject(o);
  }

}
