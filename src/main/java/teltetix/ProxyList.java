/*
 * Presents a backing list of ProxyImpl objects as Proxy objects: wrapElement and unwrapElement
 * convert at the WrappedList boundary, and clone copies the impls into a new list. The read-only
 * flag given to the constructor blocks addAll.
 */
package teltetix;

import PridaRix.ProxyImpl;
import PridaRix.WrappedList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ProxyList extends WrappedList implements Cloneable {

  ProxyList(List list, boolean read_only) {
    super(list, read_only);
  }

protected Proxy wrap(ProxyImpl impl) {
    return new Proxy(impl);
  }

protected ProxyImpl unwrap(Proxy obj) {
    return obj.getImpl();
  }

  public Proxy item(int i) {
    return (Proxy)get(i);
  }

  @Override
@SuppressWarnings({"unchecked"})
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  @Override
@SuppressWarnings({"unchecked"})
  public boolean addAll(int index, Collection c) {
    // Checked before any element is touched, so a read-only list is left unchanged.
    if (readOnly) 
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    // Each element is cloned before insertion so the list does not share an impl with the caller's
    // Proxy; if cloning is refused, the original is added. Any element that is not a Proxy fails
    // the cast. The index advances per element to keep order: inserting [a, b] at 2 puts a at 2
    // and b at 3. The result is true exactly when the collection is non-empty.
    for (Iterator it = c.iterator(); it.hasNext();) {
      if (!result) result = true;
      Object next = it.next();
      try {
        add(index, (Proxy)((Proxy)next).clone());
      } catch (CloneNotSupportedException ex) {
        add(index, next);
      }
      index++;
    }
    return result;
  }

  @Override
@SuppressWarnings({"unchecked"})
  public int size() { return super.size(); }

  /**
   * Builds a new backing Vector of ProxyImpl clones, so the copy and this list share no impl
   * objects, and keeps the read-only flag.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // deep copy all the Proxy objects in this list
    Vector v = new Vector();
    for (int i = 0; i<size(); i++) {
      v.add(unwrap((Proxy) get(i)).clone());
    }
    return new ProxyList(v, readOnly);
  }

  @Override
protected Object unwrapElement(Object obj){
    return unwrap((Proxy)obj);
  }

  @Override
  protected Object wrapElement(Object obj) {
    return wrap((ProxyImpl) obj);
  }

}
