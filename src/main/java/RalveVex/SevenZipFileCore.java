package RalveVex;

import java.io.InputStream;

/**
 * One entry of a 7z archive, as the Sevenzip engine reads and writes it.
 */
public class SevenZipFileCore extends ArchiveEntry {

  int attributes = 0;
  int compressionLevel = 0;
  int compressionMethod = 0;
  long crc = 0;
  boolean levelSet = false, methodSet = false;  // the file's own level and method win over the engine's

  public SevenZipFileCore() {
  }

  public SevenZipFileCore(String compressedName) {
    super(compressedName);
  }

  public SevenZipFileCore(String compressedName, String decompressedName) {
    super(compressedName, decompressedName);
  }

  public SevenZipFileCore(String compressedName, InputStream inputStream) {
    super(compressedName, inputStream);
  }

  public int getAttributes() {
    return attributes;
  }

  public void setAttributes(int value) throws CoreException {
    attributes = value;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int value) throws CoreException {
    compressionLevel = value;
    levelSet = true;
  }

  public int getCompressionMethod() {
    return compressionMethod;
  }

  public void setCompressionMethod(int value) throws CoreException {
    compressionMethod = value;
    methodSet = true;
  }

  public long getCRC() {
    return crc;
  }

  /**
   * length bytes of value from offset.
   */
  public void setInputDataRange(byte[] value, int offset, int length) throws CoreException {
    setInputData(ByteUtil.copyRange(value, offset, length));
  }

}
