/*
 * Holds one MIME part as plain string fields plus a byte count, and MimeEngine reads or fills it.
 * When encoding, a non-empty decodedFile is read from disk and takes priority over decodedString.
 * Any fields in the headers text that the engine did not already write are copied into the part.
 * When decoding, the engine fills every field except decodedFile, and it stores the decoded byte
 * count in size. Every field starts as an empty string or zero, so getters return null only after
 * a setter is given null.
 */
package PridaRix;

/**
 * One part of a MIME message: its headers and its decoded content as text or as a file.
 */
public class MIMEPartData implements Cloneable, java.io.Serializable {

  private String name = "";
  private String fileName = "";
  private String contentType = "";
  /**
   * Everything after the first ';' of the Content-Type value, trimmed (for example,
   * charset="utf-8"). MimeEngine reads the charset parameter from it for text parts.
   */
  private String contentTypeAttr = "";
  private String contentDisposition = "";
  private String contentDispositionAttr = "";
  private String contentEncoding = "";
  private String contentId = "";
  private String contentDescription = "";
  private String headers = "";
  private String decodedString = "";
  /**
   * A path. When it is non-empty, encoding reads the part's bytes from this file and ignores
   * decodedString.
   */
  private String decodedFile = "";
  /**
   * Set by decoding to the byte length after transfer decoding, not to the length of the string.
   */
  private int size = 0;

  public MIMEPartData() {
  }

  public String getName() { return name; }
  public void setName(String v) throws EngineException { name = v; }
  public String getFileName() { return fileName; }
  public void setFileName(String v) throws EngineException { fileName = v; }
  public String getContentType() { return contentType; }
  public void setContentType(String v) throws EngineException { contentType = v; }
  public String getContentTypeAttr() { return contentTypeAttr; }
  public void setContentTypeAttr(String v) throws EngineException { contentTypeAttr = v; }
  public String getContentDisposition() { return contentDisposition; }
  public void setContentDisposition(String v) throws EngineException { contentDisposition = v; }
  public String getContentDispositionAttr() { return contentDispositionAttr; }
  public void setContentDispositionAttr(String v) throws EngineException { contentDispositionAttr = v; }
  public String getContentEncoding() { return contentEncoding; }
  public void setContentEncoding(String v) throws EngineException { contentEncoding = v; }
  public String getContentId() { return contentId; }
  public void setContentId(String v) throws EngineException { contentId = v; }
  public String getContentDescription() { return contentDescription; }
  public void setContentDescription(String v) throws EngineException { contentDescription = v; }
  public String getHeaders() { return headers; }
  public void setHeaders(String v) throws EngineException { headers = v; }
  public String getDecodedString() { return decodedString; }
  public void setDecodedString(String v) throws EngineException { decodedString = v; }
  public String getDecodedFile() { return decodedFile; }
  public void setDecodedFile(String v) throws EngineException { decodedFile = v; }
  public int getSize() { return size; }
  public void setSize(int v) throws EngineException { size = v; }

  @Override
  public Object clone() {
    try {
      // All fields are Strings and an int, so the shallow copy shares no mutable state.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
