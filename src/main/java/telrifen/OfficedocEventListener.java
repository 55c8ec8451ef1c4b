/*
 * Declares the callbacks Officedoc hands its filled event objects to, covering file progress,
 * errors, overwrite prompts, and element, prefix-mapping and text content;
 * DefaultOfficedocEventListener implements each with an empty body, so extending it avoids writing
 * all sixteen.
 */
package telrifen;

import java.util.EventListener;

/**
 * Receives every Officedoc event; an implementer must provide all 16 methods.
 */
public interface OfficedocEventListener extends EventListener {

	/**
	 * The event's skip field starts false and is public, so the listener can set it before
	 * returning.
	 */
	public void beginFile(OfficedocBeginFileEvent e);
	public void characters(OfficedocCharactersEvent e);
	public void comment(OfficedocCommentEvent e);
	public void endElement(OfficedocEndElementEvent e);
	public void endFile(OfficedocEndFileEvent e);
	public void endPrefixMapping(OfficedocEndPrefixMappingEvent e);
	/**
	 * Unlike the Bzip2, Gzip and Sevenzip error events, this one has only errorCode and
	 * description, with no index, filename or ignore flag.
	 */
	public void error(OfficedocErrorEvent e);
	public void evalEntity(OfficedocEvalEntityEvent e);
	public void ignorableWhitespace(OfficedocIgnorableWhitespaceEvent e);
	public void meta(OfficedocMetaEvent e);
	/**
	 * The event's overwrite flag starts false and is public, so the listener can set it.
	 */
	public void overwrite(OfficedocOverwriteEvent e);
	public void PI(OfficedocPIEvent e);
	public void progress(OfficedocProgressEvent e);
	public void specialSection(OfficedocSpecialSectionEvent e);
	public void startElement(OfficedocStartElementEvent e);
	public void startPrefixMapping(OfficedocStartPrefixMappingEvent e);
}
