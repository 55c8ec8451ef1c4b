/*
 * Wraps a MIMEPartData core object and forwards every property get and set to it, and each setter
 * passes any EngineException to a new TelteTixException. A part made with the public constructor
 * owns a fresh core object. A part made with the package constructor shares a core that a list
 * already holds, so its changes show in that list. clone copies the core, so the copy shares no
 * state with the original.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.MIMEPartData;

/**
 * One part of a MIME message: its headers and its decoded content as text or as a file.
 */
public class MIMEPart implements Cloneable {

  /**
   * Every accessor dereferences this field, so if the package constructor is given null, each
   * later call throws NullPointerException.
   */
  private MIMEPartData impl = null;

  public MIMEPart() {
    // This core object is fresh and no list shares it.
    impl = new MIMEPartData();
  }

  /**
   * Wraps the given impl directly, so changes through this object show in the list that holds
   * it.
   */
  MIMEPart(MIMEPartData impl) {
    this.impl = impl;
  }

  /**
   * Package access lets the list classes reach the core; the same object is returned, not a copy.
   */
  MIMEPartData getImpl() {
    return impl;
  }

  public String getName() {
    return impl.getName();
  }
  public void setName(String v) throws TelteTixException {
    try {
      impl.setName(v);
    }
    catch (EngineException e) {
      // The core's exception goes to TelteTixException's constructor, so callers catch one checked
      // type from every setter.
      throw new TelteTixException(e);
    }
  }

  public String getFileName() {
    return impl.getFileName();
  }
  public void setFileName(String v) throws TelteTixException {
    try {
      impl.setFileName(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentType() {
    return impl.getContentType();
  }
  public void setContentType(String v) throws TelteTixException {
    try {
      impl.setContentType(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentTypeAttr() {
    return impl.getContentTypeAttr();
  }
  public void setContentTypeAttr(String v) throws TelteTixException {
    try {
      impl.setContentTypeAttr(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentDisposition() {
    return impl.getContentDisposition();
  }
  public void setContentDisposition(String v) throws TelteTixException {
    try {
      impl.setContentDisposition(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentDispositionAttr() {
    return impl.getContentDispositionAttr();
  }
  public void setContentDispositionAttr(String v) throws TelteTixException {
    try {
      impl.setContentDispositionAttr(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentEncoding() {
    return impl.getContentEncoding();
  }
  public void setContentEncoding(String v) throws TelteTixException {
    try {
      impl.setContentEncoding(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentId() {
    return impl.getContentId();
  }
  public void setContentId(String v) throws TelteTixException {
    try {
      impl.setContentId(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentDescription() {
    return impl.getContentDescription();
  }
  public void setContentDescription(String v) throws TelteTixException {
    try {
      impl.setContentDescription(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getHeaders() {
    return impl.getHeaders();
  }
  public void setHeaders(String v) throws TelteTixException {
    try {
      impl.setHeaders(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getDecodedString() {
    return impl.getDecodedString();
  }
  public void setDecodedString(String v) throws TelteTixException {
    try {
      impl.setDecodedString(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getDecodedFile() {
    return impl.getDecodedFile();
  }
  public void setDecodedFile(String v) throws TelteTixException {
    try {
      impl.setDecodedFile(v);
    }
    catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * There is no setter, so this value comes only from the core object.
   */
  public int getSize() {
    return impl.getSize();
  }

  /**
   * Wraps a clone of the impl instead of sharing it with the original.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The cast expects the core's clone to be a MIMEPartData. If the core throws
    // CloneNotSupportedException it reaches the caller, and MIMEPartList.addAll handles it by
    // adding the original part.
    return new MIMEPart((MIMEPartData) impl.clone());
  }

}
