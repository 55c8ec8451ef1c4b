package PridaRix;

/**
 * Implemented by Mime: the fire methods that its engine calls to raise events.
 */
public interface MimeComponent {

  public void fireError(int errorCode, String description);
  public void fireHeader(int partIndex, String field, byte[] value);
  public void fireProgress(int percentDone);

}
