package RalveVex;

/**
 * Implemented by Zip: the archive event set plus the password request.
 */
public interface ZipComponent extends ArchiveEventSink {

  public void firePassword(int index, String[] password);

}
