package teltetix;

import PridaRix.JSONElementData;

/**
 * One JSON element: name, value text and type.
 */
public class JSONElement implements Cloneable {

  private JSONElementData impl = null;

  public JSONElement() {
    impl = new JSONElementData();
  }

  /**
   * Wraps the given impl directly, so changes through this object show in the list that holds
   * it.
   */
  JSONElement(JSONElementData impl) {
    this.impl = impl;
  }

  JSONElementData getImpl() {
    return impl;
  }

  public String getName() {
    return impl.getName();
  }

  public String getValue() {
    return impl.getValue();
  }

  public int getElementType() {
    return impl.getElementType();
  }

  /**
   * Wraps a clone of the impl instead of sharing it with the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return new JSONElement((JSONElementData) impl.clone());
  }

}
