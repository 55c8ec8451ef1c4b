/*
 * Every XmlEventListener handler here has an empty body, so an instance ignores all parser events
 * and a subclass overrides only the callbacks it wants.
 */
package teltetix;

public class DefaultXmlEventListener implements XmlEventListener {

   public void characters(XmlCharactersEvent event)
   {
   }

   public void comment(XmlCommentEvent event)
   {
   }

   public void endElement(XmlEndElementEvent event)
   {
   }

   public void endPrefixMapping(XmlEndPrefixMappingEvent event)
   {
   }

   public void error(XmlErrorEvent event)
   {
   }

   public void evalEntity(XmlEvalEntityEvent event)
   {
   }

   public void ignorableWhitespace(XmlIgnorableWhitespaceEvent event)
   {
   }

   public void meta(XmlMetaEvent event)
   {
   }

   /**
    * PI and XML keep their capitalized names; an override must match this case exactly or it adds
    * a new method instead.
    */
   public void PI(XmlPIEvent event)
   {
   }

   public void specialSection(XmlSpecialSectionEvent event)
   {
   }

   public void startElement(XmlStartElementEvent event)
   {
   }

   public void startPrefixMapping(XmlStartPrefixMappingEvent event)
   {
   }

   public void XML(XmlXMLEvent event)
   {
   }


}
