/*
 * Wraps one ZIPFileData archive entry and exposes its settings as bean-style properties, each
 * getter reading the record and each setter forwarding to it. The wrapper keeps no state but the
 * record, so every value lives in ZIPFileData; ZIPFileList unwraps entries through getFile. Some
 * values, such as sizes, CRC, hash and the password-required flag, have getters only.
 */
package telrifen;

import RalveVex.CoreException;
import RalveVex.ZIPFileData;

import java.io.InputStream;

/**
 * Wrapper over ZIPFileData. Every setter converts CoreException into TelriFenException.
 */
public class ZIPFile implements Cloneable {

  //constructor
  public ZIPFile() {
    file = new ZIPFileData();
  }

  public ZIPFile(String compressedName) {
    file = new ZIPFileData(compressedName);
  }

  public ZIPFile(String compressedName, String decompressedName) {
    file = new ZIPFileData(compressedName, decompressedName);
  }

  /**
   * The stream is handed to the record unread; when it is consumed depends on ZIPFileData.
   */
  public ZIPFile(String compressedName, InputStream inputStream) {
    file = new ZIPFileData(compressedName, inputStream);
  }

  ZIPFile(ZIPFileData instance) {
    file = instance;
  }

  ZIPFileData getFile() {
    return file;
  }

  public static final int eaDefault = 0;

  public static final int eaAESWeak = 1;

  public static final int eaAESStrong = 2;

  public static final int eaAESMaximum = 3;

  public int getAttributes() {
    return file.getAttributes();
  }

  public void setAttributes(final int value) throws TelriFenException {
    try {
      file.setAttributes(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public String getComment() {
    return file.getComment();
  }

  public void setComment(final String value) throws TelriFenException {
    try {
      file.setComment(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public long getCompressedDate() {
    return file.getCompressedDate();
  }

  public void setCompressedDate(final long value) throws TelriFenException {
    try {
      file.setCompressedDate(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public String getCompressedName() {
    return file.getCompressedName();
  }

  public void setCompressedName(final String value) throws TelriFenException {
    try {
      file.setCompressedName(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public long getCompressedSize() {
    return file.getCompressedSize();
  }

  public int getCompressionLevel() {
    return file.getCompressionLevel();
  }

  public void setCompressionLevel(final int value) throws TelriFenException {
    try {
      file.setCompressionLevel(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public long getCRC() {
    return file.getCRC();
  }

  public String getDecompressedName() {
    return file.getDecompressedName();
  }

  public void setDecompressedName(final String value) throws TelriFenException {
    try {
      file.setDecompressedName(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public long getDecompressedSize() {
    return file.getDecompressedSize();
  }

  public int getEncryptionAlgorithm() {
    return file.getEncryptionAlgorithm();
  }

  /**
   * The int goes to the record unchanged; any rejection arrives as CoreException and leaves as
   * TelriFenException.
   */
  public void setEncryptionAlgorithm(final int value) throws TelriFenException {
    try {
      file.setEncryptionAlgorithm(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public String getHash() {
    return file.getHash();
  }

  /**
   * Returns the record's array as it stands; nothing is copied at this level.
   */
  public byte[] getInputData() {
    return file.getInputData();
  }

  public void setInputData(byte[] value) throws TelriFenException {
    try {
      // A copy, not the caller's array, reaches the record, so changing the array afterwards does
      // not alter what was passed on here; null passes through as null.
      file.setInputData(value != null ? value.clone() : null);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Unlike the one-array form, the caller's array goes on without a copy here. Length precedes
   * offset, so a call of (buf, 100, 8) passes length 100 and offset 8 in that order.
   */
  public void setInputData(final byte[] value, int length, int offset) throws TelriFenException {
    try {
      file.setInputData(value, length, offset);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public void setInputData(String inputData) throws TelriFenException {
    try {
      // getBytes encodes with the platform default charset, so non-ASCII text can give different
      // bytes on different platforms; a null string throws NullPointerException here, outside the
      // CoreException handling.
      file.setInputData(inputData.getBytes());
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public InputStream getInputStream() {
    return file.getInputStream();
  }

  /**
   * The stream is passed as given, without reading or copying it.
   */
  public void setInputStream(final InputStream value) throws TelriFenException {
    try {
      file.setInputStream(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public String getPassword() {
    return file.getPassword();
  }

  public void setPassword(final String value) throws TelriFenException {
    try {
      file.setPassword(value);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  public boolean getPasswordRequired() {
    return file.getPasswordRequired();
  }

  /**
   * Wraps a cloned record, so the copy gets its own ZIPFileData rather than this one's.
   */
  public Object clone() throws CloneNotSupportedException {
    return new ZIPFile((ZIPFileData) file.clone());
  }

  /**
   * Assigned by every constructor and never replaced afterwards.
   */
  private ZIPFileData file = null;

}
