package teltetix;

import java.util.EventListener;

/**
 * Receives every Xml event; an implementer must provide all 13 methods.
 */
public interface XmlEventListener extends EventListener {

  public void characters(XmlCharactersEvent e);
  public void comment(XmlCommentEvent e);
  public void endElement(XmlEndElementEvent e);
  public void endPrefixMapping(XmlEndPrefixMappingEvent e);
  public void error(XmlErrorEvent e);
  public void evalEntity(XmlEvalEntityEvent e);
  public void ignorableWhitespace(XmlIgnorableWhitespaceEvent e);
  public void meta(XmlMetaEvent e);
  public void PI(XmlPIEvent e);
  public void specialSection(XmlSpecialSectionEvent e);
  public void startElement(XmlStartElementEvent e);
  public void startPrefixMapping(XmlStartPrefixMappingEvent e);
  public void XML(XmlXMLEvent e);

}
