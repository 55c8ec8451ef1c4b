package teltetix;

import PridaRix.CertExtensionImpl;
import PridaRix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Public view of a backing list of CertExtensionImpl. Items are handed out as CertExtension wrappers
 * and unwrapped on the way in.
 */
public final class CertExtensionList
  extends WrapperList
  implements Cloneable
{
  CertExtensionList(List impl, boolean ro) {
    super(impl, ro);
  }

  protected CertExtension wrap(CertExtensionImpl impl) {
    return new CertExtension(impl);
  }

  protected CertExtensionImpl unwrap(CertExtension wrap) {
    return wrap.getImpl();
  }

  public CertExtension item(int i) {
    return (CertExtension) get(i);
  }

  public boolean addAll(Collection c) {
    return this.addAll(this.size(), c);
  }

  public boolean addAll(int i, Collection c) {
    boolean b = false;

    // Checked before iterating, so a read-only list throws even when c is empty.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator iter = c.iterator();

    // The result is true exactly when c has at least one element.
    if (iter.hasNext()) {
      b = true;
    }

    while (iter.hasNext()) {
      Object o = iter.next();
      try {
        // Each element is cloned before insertion, and i advances so the elements keep their order
        // from position i. A non-CertExtension element throws ClassCastException.
        this.add(i, ((CertExtension)((CertExtension) o).clone()) );
      } catch (CloneNotSupportedException exc) {
          this.add(i, o);
      }
      i++;
    }

    return b;
  }

  public int size() {
    return super.size();
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    Vector newlist = new Vector();

    for (int i = 0; i < this.size(); i++) {
      // Clones the backing CertExtensionImpl, not the wrapper. The copy keeps this list's read-only
      // flag.
      newlist.add(unwrap((CertExtension) this.get(i)).clone());
    }

    return new CertExtensionList(newlist, this.readOnly);
  }


  /**
   * Hooks that let the base list convert between wrappers and stored CertExtensionImpl.
   */
  @Override
  protected Object unwrapItem(Object o) {
    return unwrap((CertExtension) o);
  }

  @Override
  protected Object wrapItem(Object o) {
    return wrap((CertExtensionImpl) o);
  }
}
