package RalveVex;

import java.util.List;

/**
 * The live list view of PridaRix.ObjectListBase under the name ContentTypeList extends; its hooks
 * are wrapItem and unwrapItem.
 */
public abstract class DelegatingList extends PridaRix.ObjectListBase {

  public DelegatingList(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
