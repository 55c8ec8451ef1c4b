/*
 * Holds the text of one comment, empty by default; the setter stores any value, and clone is a
 * shallow field copy.
 */
package PridaRix;

/**
 * One comment of a parsed document.
 */
public class CommentData implements Cloneable {

  private String text = "";

  public CommentData() {
  }

  public CommentData(String text) {
    this.text = text;
  }

  public String getText() { return text; }
  public void setText(String v) throws EngineException { text = v; }

  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
