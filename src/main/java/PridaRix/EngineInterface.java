package PridaRix;

/**
 * Implemented by Json: the fire methods that its engine calls to raise events.
 */
public interface EngineInterface {

  public void fireCharacters(String text);
  public void fireEndElement(String element);
  public void fireError(int errorCode, String description);
  public void fireIgnorableWhitespace(String text);
  public void fireJSON(String text);
  public void fireStartElement(String element);

}
