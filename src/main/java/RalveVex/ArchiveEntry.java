package RalveVex;

import java.io.InputStream;

/**
 * The members that the zip, tar and 7z file records share: names, date, sizes and the input to
 * compress (data or stream). The engines fill the sizes when they scan an archive.
 */
public class ArchiveEntry implements Cloneable, java.io.Serializable {

  String compressedName = "";
  String decompressedName = "";
  long compressedDate = 0;
  long compressedSize = 0;
  long decompressedSize = 0;
  byte[] inputData = null;
  transient InputStream inputStream = null;

  public ArchiveEntry() {
  }

  public ArchiveEntry(String compressedName) {
    this.compressedName = compressedName;
  }

  public ArchiveEntry(String compressedName, String decompressedName) {
    this.compressedName = compressedName;
    this.decompressedName = decompressedName;
  }

  public ArchiveEntry(String compressedName, InputStream inputStream) {
    this.compressedName = compressedName;
    this.inputStream = inputStream;
  }

  /**
   * The name to read from or write to on disk: the decompressed name, else the compressed one.
   */
  String diskName() {
    return decompressedName != null && decompressedName.length() > 0 ? decompressedName : compressedName;
  }

  public long getCompressedDate() {
    return compressedDate;
  }

  public void setCompressedDate(long value) throws CoreException {
    compressedDate = value;
  }

  public String getCompressedName() {
    return compressedName;
  }

  public void setCompressedName(String value) throws CoreException {
    compressedName = value;
  }

  public long getCompressedSize() {
    return compressedSize;
  }

  public String getDecompressedName() {
    return decompressedName;
  }

  public void setDecompressedName(String value) throws CoreException {
    decompressedName = value;
  }

  public long getDecompressedSize() {
    return decompressedSize;
  }

  public byte[] getInputData() {
    return inputData;
  }

  public void setInputData(byte[] value) throws CoreException {
    inputData = value;
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  public void setInputStream(InputStream value) throws CoreException {
    inputStream = value;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
