package PridaRix;

import java.util.List;

/**
 * Same list view as ObjectListBase, under the name MessageRecipientList extends.
 */
public abstract class WrapperList extends ObjectListBase {

  public WrapperList(List info, boolean readOnly) {
    super(info, readOnly);
  }

}
