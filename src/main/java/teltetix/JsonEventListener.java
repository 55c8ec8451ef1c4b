package teltetix;

import java.util.EventListener;

/**
 * Receives every Json event; an implementer must provide all 6 methods.
 */
public interface JsonEventListener extends EventListener {

  public void characters(JsonCharactersEvent e);
  public void endElement(JsonEndElementEvent e);
  public void error(JsonErrorEvent e);
  public void ignorableWhitespace(JsonIgnorableWhitespaceEvent e);
  public void JSON(JsonJSONEvent e);
  public void startElement(JsonStartElementEvent e);

}
