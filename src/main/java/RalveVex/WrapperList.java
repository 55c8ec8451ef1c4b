package RalveVex;

import java.util.List;

/**
 * The live list view of PridaRix.ObjectListBase with its hooks named wrap and unwrap.
 */
public abstract class WrapperList extends PridaRix.ObjectListBase {

  public WrapperList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  protected abstract Object wrap(Object o);
  protected abstract Object unwrap(Object o);

  @Override
  protected final Object wrapItem(Object o) {
    return wrap(o);
  }

  @Override
  protected final Object unwrapItem(Object o) {
    return unwrap(o);
  }

}
