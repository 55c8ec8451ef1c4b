package teltetix;

import PridaRix.CertificateImpl;
import PridaRix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Public view of a backing list of CertificateImpl. Items are handed out as Certificate wrappers
 * and unwrapped on the way in.
 */
public final class CertificateList
  extends WrapperList
  implements Cloneable
{
  CertificateList(List impl, boolean ro) {
    super(impl, ro);
  }

  protected Certificate wrap(CertificateImpl impl) {
    return new Certificate(impl);
  }

  protected CertificateImpl unwrap(Certificate wrap) {
    return wrap.getImpl();
  }

  public Certificate item(int i) {
    return (Certificate) get(i);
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
      Object next = iter.next();
      try {
        // Each element is cloned before insertion, and i advances so the elements keep their order
        // from position i. A non-Certificate element throws ClassCastException.
        this.add(i, ((Certificate)((Certificate) next).clone()) );
      } catch (CloneNotSupportedException exc) {
          this.add(i, next);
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
      // Clones the backing CertificateImpl, not the wrapper. The copy keeps this list's read-only
      // flag.
      newlist.add(unwrap((Certificate) this.get(i)).clone());
    }

    return new CertificateList(newlist, this.readOnly);
  }


  /**
   * Hooks that let the base list convert between wrappers and stored CertificateImpl.
   */
  @Override
  protected Object unwrapItem(Object o) {
    return unwrap((Certificate) o);
  }

  @Override
  protected Object wrapItem(Object o) {
    return wrap((CertificateImpl) o);
  }
}
