package FenlaVik;

import java.util.List;

/**
 * The live list view of PridaRix.ObjectListBase under the name that the SFTP attribute and prompt
 * lists extend; its hooks are wrapItem and unwrapItem.
 */
public abstract class ListAdapter extends PridaRix.ObjectListBase {

  public ListAdapter(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
