/*
 * Extends the shared archive entry with zip settings callers can set, such as attributes, comment,
 * level, encryption and password, and with results such as CRC, hash and the password flag that
 * have only getters.
 */
package RalveVex;

import java.io.InputStream;

/**
 * One entry of a zip archive, as the Zip engine reads and writes it.
 */
public class ZIPFileData extends ArchiveEntry {

  int attributes = 0;
  String comment = "";
  int compressionLevel = 0;
  /**
   * Has no setter, so it stays 0 unless package code fills it.
   */
  long crc = 0;
  int encryptionAlgorithm = 0;
  String hash = "";
  String password = "";
  boolean passwordRequired = false;
  boolean levelSet = false, algorithmSet = false;  // the file's own level and algorithm win over the engine's

  public ZIPFileData() {
  }

  public ZIPFileData(String compressedName) {
    super(compressedName);
  }

  public ZIPFileData(String compressedName, String decompressedName) {
    super(compressedName, decompressedName);
  }

  public ZIPFileData(String compressedName, InputStream inputStream) {
    super(compressedName, inputStream);
  }

  public int getAttributes() {
    return attributes;
  }

  public void setAttributes(int value) throws CoreException {
    attributes = value;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String value) throws CoreException {
    comment = value;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int value) throws CoreException {
    compressionLevel = value;
    // Marks the level as chosen, so an explicit level 0 is told apart from no choice.
    levelSet = true;
  }

  public long getCRC() {
    return crc;
  }

  public int getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  public void setEncryptionAlgorithm(int value) throws CoreException {
    encryptionAlgorithm = value;
    // Marks the algorithm as chosen, so an explicit 0 is told apart from no choice.
    algorithmSet = true;
  }

  public String getHash() {
    return hash;
  }

  /**
   * length bytes of value from offset (length comes first, as ZIPFile passes them).
   */
  public void setInputData(byte[] value, int length, int offset) throws CoreException {
    // The arguments are swapped for copyRange, which takes offset before length; e.g. (buf, 4, 10)
    // copies the four bytes buf[10] through buf[13].
    setInputData(ByteUtil.copyRange(value, offset, length));
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String value) throws CoreException {
    password = value;
  }

  public boolean getPasswordRequired() {
    return passwordRequired;
  }

}
