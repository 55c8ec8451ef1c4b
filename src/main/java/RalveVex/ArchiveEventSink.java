package RalveVex;

/**
 * The fire methods that an archive engine calls on its component to raise events. The one-element
 * arrays carry the listener's answer back to the engine.
 */
public interface ArchiveEventSink {

  public void fireBeginFile(int index, boolean[] skip);
  public void fireEndFile(int index);
  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore);
  public void fireOverwrite(String[] filename, boolean[] overwrite);
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed);

}
