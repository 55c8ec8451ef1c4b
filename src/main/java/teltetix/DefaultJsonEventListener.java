/*
 * Adapter for JsonEventListener whose methods all have empty bodies, so a subclass can override
 * just the parse events it needs.
 */
package teltetix;

public class DefaultJsonEventListener implements JsonEventListener {

   public void characters(JsonCharactersEvent event)
   {
   }

   public void endElement(JsonEndElementEvent event)
   {
   }

   public void error(JsonErrorEvent event)
   {
   }

   public void ignorableWhitespace(JsonIgnorableWhitespaceEvent event)
   {
   }

   public void JSON(JsonJSONEvent event)
   {
   }

   public void startElement(JsonStartElementEvent event)
   {
   }


}
