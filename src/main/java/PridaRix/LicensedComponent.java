/*
 * Declares the callbacks that an engine invokes to raise parse events: start and end of elements
 * (each with namespace, local name, qualified name and an empty-element flag), prefix mappings,
 * text, whitespace, comments, processing instructions, special sections, errors and entity
 * evaluation.
 */
package PridaRix;

/**
 * Implemented by Xml: the fire methods that its engine calls to raise events.
 */
public interface LicensedComponent {

  public void fireCharacters(String text);
  public void fireComment(String text);
  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty);
  public void fireEndPrefixMapping(String prefix);
  public void fireError(int errorCode, String description);
  public void fireEvalEntity(String entity, String[] value);
  public void fireIgnorableWhitespace(String text);
  public void fireMeta(String text);
  public void firePI(String text);
  public void fireSpecialSection(String sectionID, String text);
  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty);
  public void fireStartPrefixMapping(String prefix, String URI);
  public void fireXML(String text);

}
