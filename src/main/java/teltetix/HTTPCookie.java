/*
 * Wraps an HTTPCookieData and forwards every getter and setter to it; setters rethrow
 * EngineException as TelteTixException, and the package-private constructor and getImpl let
 * HTTPCookieList share the same data object rather than copy it.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.HTTPCookieData;

/**
 * One HTTP cookie.
 */
public class HTTPCookie implements Cloneable {

  /**
   * Assigned only in the constructors, so all accessors read and write the same data object.
   */
  private HTTPCookieData impl = null;

  public HTTPCookie() {
    impl = new HTTPCookieData();
  }
  public HTTPCookie(String name, String value) {
    // Name and value go straight to HTTPCookieData; the other fields keep whatever defaults it
    // gives them.
    impl = new HTTPCookieData(name, value);
  }

  /**
   * Wraps the given impl directly, so changes through this object show in the list that holds
   * it.
   */
  HTTPCookie(HTTPCookieData impl) {
    this.impl = impl;
  }

  /**
   * Returns the live data object, not a copy; HTTPCookieList.clone clones it explicitly when it
   * needs an independent copy.
   */
  HTTPCookieData getImpl() {
    return impl;
  }

  public String getName() {
    return impl.getName();
  }
  /**
   * A failure in HTTPCookieData.setName surfaces as a TelteTixException wrapping its
   * EngineException; the same holds for every setter below.
   */
  public void setName(String v) throws TelteTixException {
    try {
      impl.setName(v);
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

  public String getDomain() {
    return impl.getDomain();
  }
  public void setDomain(String v) throws TelteTixException {
    try {
      impl.setDomain(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getPath() {
    return impl.getPath();
  }
  public void setPath(String v) throws TelteTixException {
    try {
      impl.setPath(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getExpiration() {
    return impl.getExpiration();
  }
  public void setExpiration(String v) throws TelteTixException {
    try {
      impl.setExpiration(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean getSecure() {
    return impl.getSecure();
  }
  public void setSecure(boolean v) throws TelteTixException {
    try {
      impl.setSecure(v);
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
    return new HTTPCookie((HTTPCookieData) impl.clone());
  }

}
