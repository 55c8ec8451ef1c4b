/*
 * Gives read access to one PSPropertyImpl's name, type and value. Package code builds the wrapper
 * and reaches the impl again through getDelegate.
 */
package melbevan;

import FenlaVik.PSPropertyImpl;

/**
 * Public wrapper over a PSPropertyImpl: one property of a PowerShell output object.
 */
public class PSProperty implements Cloneable {

  private PSPropertyImpl delegate = null;

  PSProperty(PSPropertyImpl delegate) {
    this.delegate = delegate;
  }

  PSPropertyImpl getDelegate() {
    return delegate;
  }

  public String getName(){
    return delegate.getName();
  }

  public String getType(){
    return delegate.getType();
  }

  public String getValue(){
    return delegate.getValue();
  }

	/**
	 * Wraps a clone of the delegate rather than sharing the delegate with this wrapper.
	 */
	public Object clone() throws CloneNotSupportedException {
    return new PSProperty((PSPropertyImpl)delegate.clone());
	}

}
