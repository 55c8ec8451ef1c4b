/*
 * Adapts ObjectListBase for subclasses that implement wrapElement and unwrapElement; the base
 * wrapItem and unwrapItem hooks are final here and forward to them unchanged.
 */
package PridaRix;

import java.util.List;

/**
 * ObjectListBase whose hooks are named wrapElement and unwrapElement.
 */
public abstract class WrappedList extends ObjectListBase {

  public WrappedList(List info, boolean readOnly) {
    super(info, readOnly);
  }

  protected abstract Object wrapElement(Object o);
  protected abstract Object unwrapElement(Object o);

  @Override
  protected final Object wrapItem(Object o) {
    return wrapElement(o);
  }

  @Override
  protected final Object unwrapItem(Object o) {
    return unwrapElement(o);
  }

}
