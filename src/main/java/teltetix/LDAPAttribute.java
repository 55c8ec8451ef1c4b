/*
 * Wraps an LDAPAttributeData holding an attribute type, a byte value and a modification code. Each
 * setter delegates to it and rethrows EngineException as TelteTixException. The package-private
 * constructor and getAttribute let the list classes wrap and unwrap the same data object without
 * copying it. clone builds a fresh wrapper around the data's own clone.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.LDAPAttributeData;

public class LDAPAttribute implements Cloneable {
	public final static int amoAdd = 0;

	public final static int amoDelete = 1;

	public final static int amoReplace = 2;

	
	private LDAPAttributeData attribute = null;
	
	public LDAPAttribute() {
		attribute = new LDAPAttributeData();
		
	}
	
	public LDAPAttribute(String attributeType) {
		attribute = new LDAPAttributeData(attributeType);
		
	}
	
	public LDAPAttribute(String attributeType, String value) {
		attribute = new LDAPAttributeData(attributeType, value);
		
	}
	
	public LDAPAttribute(String attributeType, String value, int modOp) {
		attribute = new LDAPAttributeData(attributeType, value, modOp);
		
	}
	
	/**
	 * Shares the given data object rather than copying it, so a change through this wrapper is
	 * seen wherever that data is held.
	 */
	LDAPAttribute(LDAPAttributeData value) {
		attribute = value;	
	}
	
	LDAPAttributeData getAttribute() {
		return attribute;	
	}
	
	

	
	public String getAttributeType() {
		return attribute.getAttributeType();
	}
	
	public void setAttributeType(String attributeType) throws TelteTixException {
		
		try {
			attribute.setAttributeType(attributeType);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public int getModOp() {
		return attribute.getModOp();
	}
	
	public void setModOp(int modOp) throws TelteTixException {
		
		try {
			attribute.setModOp(modOp);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public byte[] getValue() {
		return attribute.getValue();
	}
	
	public void setValue(byte[] value) throws TelteTixException {
		
		try {
			// The array is cloned, so a later change to the caller's array does not alter the
			// attribute; null is passed through.
			attribute.setValue(value != null ? value.clone() : null);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	
	public void setValue(byte[] value, int offset, int length) throws TelteTixException {
		  
		try {
			// Unlike the single-argument form, the caller's array is handed to the data object
			// without cloning here.
			attribute.setValue(value, offset, length);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}

	
	public void setValue(String value) throws TelteTixException {
		
		try {
			// getBytes uses the platform default charset. A null value throws
			// NullPointerException, which the catch does not handle.
			attribute.setValue(value.getBytes());
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	
	
	
	
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new LDAPAttribute((LDAPAttributeData)attribute.clone());
  }

}
