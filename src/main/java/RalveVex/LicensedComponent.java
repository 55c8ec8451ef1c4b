package RalveVex;

/**
 * Implemented by Zipstream: the fire methods that its engine calls to raise events.
 */
public interface LicensedComponent {

  public void fireCompressedData(byte[] data);
  public void fireDecompressedData(byte[] data);
  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore);

}
