package telrifen;

import RalveVex.RelationshipCore;
import RalveVex.WrapperList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Same wrapper pattern as PackagePropertyList, over RelationshipCore records exposed as
 * Relationship objects.
 */
public final class RelationshipList 
  extends WrapperList
  implements Cloneable {
  
  RelationshipList(List records, boolean areReadOnly) {
    
    super(records, areReadOnly);

  }

  protected Relationship wrapRelationship(RelationshipCore record) {
    
    return new Relationship(record);

  }

  protected RelationshipCore unwrapRelationship(Relationship relationship) {
    
    return relationship.getRecord();

  }

  /**
   * Returns the item at the specified index.
   **/
  public Relationship item(int index) {
    
    return (Relationship)get(index);

  }

  /**
   * Appends all of the elements in the specified collection to the end of this list, in the order that they are returned by the specified collection's Iterator. The behavior of this operation is undefined if the specified collection is modified while the operation is in progress. (This implies that the behavior of this call is undefined if the specified collection is this list, and this list is nonempty.)
   **/
  @Override
  public boolean addAll(Collection collection) {
    
    return addAll(size(), collection);

  }
  @Override
  public boolean addAll(int index,Collection c) {
    // This check runs before c is read, so a read-only list is left unchanged and an empty c still
    // throws.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    //  Returns true if this list changed.

    boolean ret = false;
    Iterator it     = c.iterator();
   
    // True only when c is non-empty. This is decided before any insertion.
    if (it.hasNext())
      ret=true;
    
    while (it.hasNext()) {

      //if the Object implements Cloneable, then clone() will be used to make a copy.
      //otherwise a reference to the objects in the collection will be used.
      Object next = it.next();
      try {
        Relationship d = (Relationship) ((Relationship)next).clone();
        // Post-incrementing index keeps the inserted items in c's iteration order, starting at the
        // requested position.
        add(index++, d);
      } catch (CloneNotSupportedException e) {
        add(index++, next);
      }
    }

    return  ret;

  }

  @Override
  public int size() {
    
    return super.size();

  }

  //Cloneable implementation
  @Override
  public Object clone() throws CloneNotSupportedException {
    
    // Each core record is cloned, so the new list shares no records with this one. The read-only
    // flag is kept.
    Vector v = new Vector();
    for (int i =0; i<size();i++)
      v.add(unwrapRelationship(item(i)).clone());
    return new RelationshipList(v,readOnly);

  }

  @Override
  protected Object unwrap(Object o) {
    
    return unwrapRelationship((Relationship)o);

  }

  @Override
  protected Object wrap(Object o) {
    
    return wrapRelationship((RelationshipCore)o);

  }
  
          
}

/* end of RelationshipList.java */
