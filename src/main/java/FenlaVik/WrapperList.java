package FenlaVik;

import java.util.List;

/**
 * ListAdapter under the name that the certificate lists extend.
 */
public abstract class WrapperList extends ListAdapter {

  public WrapperList(List list, boolean readOnly) {
    super(list, readOnly);
  }

}
