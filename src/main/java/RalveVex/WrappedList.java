package RalveVex;

import java.util.List;

/**
 * The live list view whose hooks are named wrapElement and unwrapElement.
 */
public abstract class WrappedList extends PridaRix.WrappedList {

  public WrappedList(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
