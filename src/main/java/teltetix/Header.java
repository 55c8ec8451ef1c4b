package teltetix;

import PridaRix.EngineException;
import PridaRix.HeaderData;

/**
 * One header line: field and value.
 */
public class Header implements Cloneable {

  private HeaderData impl = null;

  public Header() {
    impl = new HeaderData();
  }

  /**
   * Wraps the given impl directly, so changes through this object show in the list that holds
   * it.
   */
  Header(HeaderData impl) {
    this.impl = impl;
  }

  HeaderData getImpl() {
    return impl;
  }

  public String getField() {
    return impl.getField();
  }
  public void setField(String v) throws TelteTixException {
    try {
      impl.setField(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getValue() {
    return impl.getValue();
  }
  public void setValue(String v) throws TelteTixException {
    try {
      impl.setValue(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Wraps a clone of the impl instead of sharing it with the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new Header((HeaderData) impl.clone());
  }

}
