package teltetix;

import PridaRix.EngineException;
import PridaRix.CommentData;

/**
 * One comment of a parsed document.
 */
public class Comment implements Cloneable {

  private CommentData impl = null;

  public Comment() {
    impl = new CommentData();
  }

  /**
   * Wraps the given impl directly, so changes through this object show in the list that holds
   * it.
   */
  Comment(CommentData impl) {
    this.impl = impl;
  }

  CommentData getImpl() {
    return impl;
  }

  public String getText() {
    return impl.getText();
  }
  public void setText(String v) throws TelteTixException {
    try {
      impl.setText(v);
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
    return new Comment((CommentData) impl.clone());
  }

}
