/*
 * Wraps an LDAPReferenceData and exposes its URL. The package-private constructor shares the data
 * object so lists can wrap items without copying, and clone wraps a clone of the data.
 */
package teltetix;

import PridaRix.LDAPReferenceData;

public class LDAPReference implements Cloneable {
	
	private LDAPReferenceData reference = null;
	
	public LDAPReference() {
		reference = new LDAPReferenceData();
		
	}
	
	LDAPReference(LDAPReferenceData value) {
		reference = value;	
	}
	
	LDAPReferenceData getReference() {
		return reference;	
	}
	
	
    
	

	
	public String getURL() {
		return reference.getURL();
	}
	
	
	
	
	
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new LDAPReference((LDAPReferenceData)reference.clone());
  }
  

}
