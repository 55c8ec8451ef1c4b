/*
 * Presents a list of engine recipient records as MessageRecipient objects, wrapping each record on
 * read and unwrapping it on write through wrapItem and unwrapItem. Items added in bulk are cloned
 * first, and clone copies each record into a new list with the same read-only setting.
 */
package teltetix;

import PridaRix.MailRecipient;
import PridaRix.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Represents the message recipient's list.
 */
public final class MessageRecipientList extends WrapperList implements Cloneable {

  MessageRecipientList(List innerList, boolean readOnly) {
    super(innerList, readOnly);
  }

  protected MessageRecipient wrap(MailRecipient item) {
    return new MessageRecipient(item);
  }

  protected MailRecipient unwrap(MessageRecipient item) {
    return item.getRecord();
  }

  public MessageRecipient item(int index) {
    return (MessageRecipient) get(index);
  }

  public boolean addAll(Collection collection) {
    return addAll(size(), collection);
  }

  public boolean addAll(int index, Collection collection) {
    // A read-only list rejects the call before any item is read.
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    boolean rv = false;
    for (Iterator i = collection.iterator(); i.hasNext();) {
      // rv turns true once any item is seen, so an empty collection returns false and changes
      // nothing.
      rv = true;
      Object next = i.next();
      try {
        // Each recipient is cloned before insertion, so the list never holds the caller's object;
        // an item that is not a MessageRecipient throws ClassCastException here.
        next = ((MessageRecipient) ((MessageRecipient) next).clone());
      }
      catch (CloneNotSupportedException ex) {
        // Keep the original recipient when it cannot be cloned.
      }
      // The index advances after each insert so items keep their order; adding A and B at 2 puts A
      // at 2 and B at 3.
      add(index++, next);
    }
    return rv;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    List tempList = new Vector();
    for (int i = 0; i < this.size(); i++) {
      // The underlying record is cloned, not the wrapper, and the new list is built from a Vector
      // of these copies.
      tempList.add(this.unwrap((MessageRecipient) this.get(i)).clone());
    }
    return new MessageRecipientList(tempList, this.readOnly);
  }

  @Override
  protected Object unwrapItem(Object o) {
    return unwrap((MessageRecipient)o);
  }

  @Override
  protected Object wrapItem(Object record) {
    return wrap((MailRecipient)record);
  }

}
