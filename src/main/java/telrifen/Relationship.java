package telrifen;

import RalveVex.RelationshipCore;

/**
 * Read-only view of a RelationshipCore. Each getter reads the record live, so it sees later
 * changes to it.
 */
public class Relationship implements Cloneable {
    private RelationshipCore record = null;

  public Relationship() {

    record = new RelationshipCore();

  }

  /**
   * Shares the given record rather than copying it, so changes made through either holder are
   * visible to both.
   */
  Relationship(RelationshipCore record) {

    this.record = record;

  }

  RelationshipCore getRecord() {

    return record;

  }

  /**
   * Returns the  Relationship Content Type.
   **/
  public String getContentType() {
    
    return(record.getContentType()); 

  }

  /**
   * Returns the  Relationship ID.
   **/
  public String getId() {
    
    return(record.getId()); 

  }

  /**
   * Returns the  Relationship Part Name.
   **/
  public String getPartName() {
    
    return(record.getPartName()); 

  }

  /**
   * Returns the  Relationship Type URI.
   **/
  public String getTypeURI() {
        
    return(record.getTypeURI()); 

  }




  //Cloneable implementation

  @Override
  public Object clone() throws CloneNotSupportedException {
    
    // Deep copy: the clone gets its own RelationshipCore.
    return new Relationship((RelationshipCore)record.clone());

  }
          
}

/* end of Relationship.java */
