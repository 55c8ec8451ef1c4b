/*
 * Declares the callbacks an engine calls to raise its component's events: the begin and end of
 * each file, progress, overwrite and error reports, and the parse callbacks for elements, prefix
 * mappings, text, whitespace, comments, processing instructions, meta text, special sections and
 * entity evaluation. Array parameters such as skip, value, filename and overwrite are passed as
 * arrays so the listener can write a result back into them.
 */
package RalveVex;

/**
 * Implemented by Officedoc: the fire methods that its engine calls to raise events.
 */
public interface EventSink {

  public void fireBeginFile(int index, boolean[] skip);
  public void fireCharacters(String text);
  public void fireComment(String text);
  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty);
  public void fireEndFile(int index);
  public void fireEndPrefixMapping(String prefix);
  public void fireError(int errorCode, String description);
  public void fireEvalEntity(String entity, String[] value);
  public void fireIgnorableWhitespace(String text);
  public void fireMeta(String text);
  public void fireOverwrite(String[] filename, boolean[] overwrite);
  public void firePI(String text);
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed);
  public void fireSpecialSection(String sectionId, String text);
  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty);
  public void fireStartPrefixMapping(String prefix, String URI);

}
