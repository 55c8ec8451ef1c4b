/*
 * Reading goes through load and then items, which parses the archive bytes into Item records
 * holding each entry's raw stored bytes, DOS time and AES details. scan turns these into Files
 * records, and extraction sends each one through open, which decrypts where flag bit 0 is set and
 * then decompresses. Writing runs the other way: raw copies kept entries, build compresses and
 * encrypts new ones, zip lays out headers, data and central directory, and writeArchive sends the
 * bytes out or keeps them in zipData. items saves the archive it parsed in current, which
 * decompress reopens for the older methods.
 */
package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.crypto.AesCipherUtil;
import net.lingala.zip4j.crypto.PBKDF2.MacBasedPRF;
import net.lingala.zip4j.crypto.StandardDecrypter;
import net.lingala.zip4j.crypto.StandardEncrypter;
import net.lingala.zip4j.crypto.engine.AESEngine;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.AESExtraDataRecord;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipShort;
import org.apache.commons.compress.archivers.zip.ZipUtil;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.deflate64.Deflate64CompressorInputStream;

/**
 * Engine of Zip. The archive to read (ArchiveInputStream, else ZipData, else ArchiveFile) is read
 * whole into memory and its entries are found with the zip reader of commons-compress; a new
 * archive is built in memory and written to ArchiveOutputStream, else ArchiveFile, else ZipData.
 * Entries are written here (commons-compress cannot mark an entry as encrypted): Deflate or Bzip2
 * at CompressionLevel (0 stores the data), PPMd is refused. With a password an entry is encrypted
 * the traditional way (eaDefault) or with AES of 128, 192 or 256 bits (eaAESWeak, eaAESStrong,
 * eaAESMaximum; version AE-1, which keeps the CRC); the ciphers are those of zip4j. A file's own
 * CompressionLevel, EncryptionAlgorithm and Password win over the component's where set.
 * appendFiles, update and
 * delete rewrite the archive, copying the untouched entries raw. Dates are seconds since 1970.
 * Hash is the stored authentication code of an AES entry, else the CRC-32, in hex.
 */
public class ZipEngine extends MultiFileEngine {

  public boolean busy = false;

  /**
   * Zip method numbers as the headers store them; 99 marks an AES entry whose real method sits in
   * the AES extra field.
   */
  private static final int STORED = 0, DEFLATED = 8, BZIP2 = 12, DEFLATE64 = 9, AES = 99;
  /**
   * Header ID of the AES extra field, which holds the key strength and the real compression
   * method.
   */
  private static final ZipShort AES_EXTRA = new ZipShort(0x9901);

  private final ZipComponent sink;
  /**
   * 0 to 9, checked by the setter; build stores the data uncompressed at level 0 whatever the
   * method.
   */
  private int compressionLevel = 4;
  /**
   * 0 is Deflate, 1 is PPMd, which build refuses, and 2 is Bzip2.
   */
  private int compressionMethod = 0;
  /**
   * 0 is the traditional cipher; 1 to 3 are passed on as the AES key-strength code.
   */
  private int encryptionAlgorithm = 0;
  private String password = "";
  private String zipComment = "";
  private byte[] zipData = null;
  /**
   * Reopened by decompress for the methods it cannot read itself, so it must be the archive the
   * Item came from.
   */
  private byte[] current = null;  // the archive that items() read last

  public ZipEngine(ZipComponent sink, Object lock) {
    super(lock);
    this.sink = sink;
  }

  public boolean isGuiRequired() {
    return false;
  }

  public void reportError(EngineException e) {
    callbackError = e;
  }

  public String getConfig(String text) throws EngineException {
    return config(text);
  }

  public void close() throws EngineException {
    dispose();
  }

  public List getFileList() {
    return files;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int value) throws EngineException {
    if (value < 0 || value > 9) throw new EngineException(ERR_VALUE, "Compression level must be 0 to 9.");
    compressionLevel = value;
  }

  public int getCompressionMethod() {
    return compressionMethod;
  }

  public void setCompressionMethod(int value) throws EngineException {
    if (value < 0 || value > 2) throw new EngineException(ERR_VALUE, "Invalid compression method: " + value);
    compressionMethod = value;
  }

  public int getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  public void setEncryptionAlgorithm(int value) throws EngineException {
    if (value < 0 || value > 3) throw new EngineException(ERR_VALUE, "Invalid encryption algorithm: " + value);
    encryptionAlgorithm = value;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String value) throws EngineException {
    password = value == null ? "" : value;
  }

  public String getZipComment() {
    return zipComment;
  }

  public void setZipComment(String value) throws EngineException {
    zipComment = value == null ? "" : value;
  }

  public byte[] getZipData() {
    return zipData;
  }

  public void setZipData(byte[] value) throws EngineException {
    zipData = value;
  }

  /** A named archive file takes the place of the data in memory. */
  @Override
  public void setArchiveFile(String value) throws CoreException {
    super.setArchiveFile(value);
    // An empty name leaves zipData in place, so clearing the file name does not lose the data in
    // memory.
    if (archiveFile.length() > 0) zipData = null;
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    compressionLevel = 4;
    compressionMethod = 0;
    encryptionAlgorithm = 0;
    password = "";
    zipComment = "";
    zipData = null;
  }

  private EngineException fail(IOException e) {
    return new EngineException(e, codeOf(e), e.getMessage());
  }

  private Charset charset() {
    // The same encoding decodes names and comments on reading and encodes them on writing.
    return Charset.forName(getEncoding());
  }

  // ---- the archive as read

  /** One entry of the archive read: the reader's entry, its raw data and what the reader hides. */
  private static class Item {
    ZipArchiveEntry ze;
    byte[] raw;
    /**
     * Taken from the local header. It feeds the traditional decrypter's check and is copied back
     * unchanged when the entry is kept raw.
     */
    long dosTime;
    int method;      // the compression method, under AES too
    int strength;    // AES key strength 1..3, 0 for none
  }

  private byte[] load() throws IOException {
    return readArchive(zipData);
  }

  private List<Item> items(byte[] arc) throws IOException {
    List<Item> list = new ArrayList<Item>();
    // Set before the empty check, so that current always matches the list this call returns.
    current = arc;
    // An empty array stands for no archive yet, as given by existing, and yields no entries.
    if (arc.length == 0) return list;
    try (ZipFile zf = ZipFile.builder().setByteArray(arc).setCharset(getEncoding()).get()) {
      for (ZipArchiveEntry ze : Collections.list(zf.getEntries())) {
        Item it = new Item();
        it.ze = ze;
        // The whole archive is a byte array, so every offset fits in an int.
        int lho = (int) ze.getLocalHeaderOffset();
        // Offset 10 of a local file header holds the DOS time and date. u32 gives a signed int,
        // which adjustToLong turns into its unsigned value.
        it.dosTime = ZipUtil.adjustToLong(u32(arc, lho + 10));
        // The stored bytes exactly as they appear in the file, including any encryption header,
        // salt or MAC.
        it.raw = ByteUtil.copyRange(arc, (int) ze.getDataOffset(), (int) ze.getCompressedSize());
        it.method = ze.getMethod();
        ZipExtraField aes = ze.getExtraField(AES_EXTRA);
        if (ze.getMethod() == AES && aes != null) {
          byte[] x = aes.getCentralDirectoryData();
          // The field's data, after its ID and size, is the version (2 bytes), "AE", the strength
          // byte and the real method. For example 01 00 41 45 03 08 00 gives strength 3 and method
          // 8.
          it.strength = x[4] & 0xff;
          it.method = (x[5] & 0xff) | (x[6] & 0xff) << 8;
        }
        list.add(it);
      }
    } catch (IOException | RuntimeException e) {
      // Runtime exceptions from the reader on damaged data are reported as format errors too.
      throw new CodedIOException(ERR_FORMAT, "Invalid zip data: " + e.getMessage(), e);
    }
    return list;
  }

  private static int u32(byte[] b, int i) {
    // Reads four bytes little-endian; for example 50 4b 05 06 gives 0x06054b50, the
    // end-of-central-directory signature.
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
  }

  /** The archive comment, from the end of central directory record. */
  private String archiveComment(byte[] arc) {
    // The end record is at least 22 bytes and its comment at most 65535, so the search starts 22
    // bytes from the end and walks back no further than that. An array shorter than 22 bytes gives
    // "".
    for (int i = arc.length - 22; i >= 0 && i >= arc.length - 22 - 65535; i--) {
      if (u32(arc, i) == 0x06054b50) {
        // Bytes 20 and 21 of the end record give the comment length. It is clamped to the bytes
        // actually present, in case the archive is truncated.
        int n = (arc[i + 20] & 0xff) | (arc[i + 21] & 0xff) << 8;
        return new String(arc, i + 22, Math.min(n, arc.length - i - 22), charset());
      }
    }
    return "";
  }

  private static ZIPFileData record(Item it) {
    ZipArchiveEntry ze = it.ze;
    ZIPFileData e = new ZIPFileData(ze.getName());
    e.compressedSize = ze.getCompressedSize();
    e.decompressedSize = ze.getSize();
    e.compressedDate = ze.getTime() / 1000;
    e.crc = ze.getCrc();
    // Only the low 16 bits of the external attributes are kept.
    e.attributes = (int) (ze.getExternalAttributes() & 0xffff);
    e.comment = ze.getComment() == null ? "" : ze.getComment();
    int flags = ze.getRawFlag();
    e.passwordRequired = (flags & 1) != 0;
    e.encryptionAlgorithm = it.strength;
    // Bits 1 and 2 of the Deflate flags carry the option, mapped back to a level: 0 gives 6, 1
    // gives 9, 2 gives 2 and 3 gives 1. Flags 0x0002 give (2 >> 1) & 3 = 1, hence level 9, the
    // inverse of build.
    if (it.method == DEFLATED) e.compressionLevel = new int[] { 6, 9, 2, 1 }[(flags >> 1) & 3];
    // A Bzip2 stream starts "BZh" followed by the block-size digit, which build sets from the
    // level. An encrypted entry begins with cipher bytes instead, so it is skipped.
    if (it.method == BZIP2 && !e.passwordRequired && it.raw.length > 3) e.compressionLevel = it.raw[3] - '0';
    // The last 10 bytes of an AES entry are its authentication code; every other entry shows its
    // CRC as 8 hex digits.
    e.hash = it.strength > 0 && it.raw.length >= 10 ? hex(ByteUtil.copyRange(it.raw, it.raw.length - 10, 10)) : String.format("%08x", e.crc);
    return e;
  }

  private static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x & 0xff));
    return s.toString();
  }

  public void scan() throws EngineException {
    synchronized (lock) {
      try {
        byte[] arc = load();
        List<ZIPFileData> found = new ArrayList<ZIPFileData>();
        // The new list is built completely before files is cleared, so a parse error leaves the
        // old list in place.
        for (Item it : items(arc)) found.add(record(it));
        files.clear();
        files.addAll(found);
        zipComment = archiveComment(arc);
        // With no archive file named, the bytes read stay in zipData, so later calls find them in
        // memory.
        if (archiveFile.length() == 0) zipData = arc;
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  // ---- extracting

  public void extract(String names) throws EngineException {
    // A null pattern becomes an empty one here, while extractAll passes null itself.
    extractMatching(names == null ? "" : names);
  }

  public void extractAll() throws EngineException {
    extractMatching(null);
  }

  private void extractMatching(String names) throws EngineException {
    synchronized (lock) {
      aborted = false;
      try {
        byte[] arc = load();
        if (archiveFile.length() == 0) zipData = arc;
        List<Item> list = items(arc);
        // A one-element array lets the anonymous reader move its position. next gives the entry
        // names in archive order, then null.
        int[] at = { -1 };
        extractEach(names, new EntryReader() {
          public String next() {
            return ++at[0] < list.size() ? list.get(at[0]).ze.getName() : null;
          }

          public void extract(int index) throws IOException {
            extractEntry(list.get(index), index);
          }
        }, sink::fireError);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  private void extractEntry(Item it, int index) throws IOException {
    boolean[] skip = { false };
    sink.fireBeginFile(index, skip);
    checkState();
    // A skip set by the BeginFile event bypasses both the entry and its EndFile event.
    if (skip[0]) return;
    String name = it.ze.getName();
    File target = resolve(extractToPath, name);
    if (it.ze.isDirectory()) {
      target.mkdirs();
    } else {
      target = checkTarget(target, overwriteFiles, (n, ow) -> sink.fireOverwrite(n, ow));
      // checkTarget gives null when the file is not to be overwritten; the entry is then dropped
      // without an EndFile event.
      if (target == null) return;
      // The CRC is taken over the decompressed bytes as writeFile reads them, so the check below
      // costs no second pass.
      CheckedInputStream in = new CheckedInputStream(open(it, index), new CRC32());
      writeFile(formatErrors(in), target, name, it.ze.getSize(), sink);
      // A stored CRC of 0 is not checked. On a mismatch the written file is removed. An encrypted
      // entry reports a password error, since the traditional cipher lets some wrong passwords
      // through.
      if (it.ze.getCrc() != 0 && in.getChecksum().getValue() != it.ze.getCrc()) {
        target.delete();
        throw failure((it.ze.getRawFlag() & 1) != 0 ? ERR_PASSWORD : ERR_FORMAT, "CRC error in " + name + ": wrong password or damaged data.");
      }
    }
    // Applied after writing, because writing the file would otherwise set its modification time
    // again; directories get their time as well.
    if (it.ze.getTime() > 0) Files.setLastModifiedTime(target.toPath(), FileTime.fromMillis(it.ze.getTime()));
    sink.fireEndFile(index);
    checkState();
  }

  /** The entry's data, decrypted and decompressed. */
  private InputStream open(Item it, int index) throws IOException {
    // Bit 0 of the general purpose flags marks an encrypted entry.
    return decompress(it, (it.ze.getRawFlag() & 1) != 0 ? decrypt(it, index) : it.raw);
  }

  private InputStream decompress(Item it, byte[] data) throws IOException {
    switch (it.method) {
      case STORED:
        return new ByteArrayInputStream(data);
      case DEFLATED:
        // A nowrap Inflater may need one byte past the deflate data before it reports the end, so
        // a zero byte is appended.
        return new InflaterInputStream(new ByteArrayInputStream(Arrays.copyOf(data, data.length + 1)), new Inflater(true));
      case DEFLATE64:
        return new Deflate64CompressorInputStream(new ByteArrayInputStream(data));
      case BZIP2:
        return new BZip2CompressorInputStream(new ByteArrayInputStream(data));
    }
    // The fallback runs only for unencrypted entries, because the reader is given the stored
    // bytes, not the decrypted ones.
    if ((it.ze.getRawFlag() & 1) == 0) {
      // the older methods (shrink, implode) through the reader of commons-compress
      try (ZipFile zf = ZipFile.builder().setByteArray(current).setCharset(getEncoding()).get()) {
        ZipArchiveEntry ze = zf.getEntry(it.ze.getName());
        if (ze != null && zf.canReadEntryData(ze)) return new ByteArrayInputStream(zf.getInputStream(ze).readAllBytes());
      }
    }
    // Reached for encrypted entries of other methods and for methods the reader cannot read.
    throw failure(ERR_FORMAT, "Unsupported compression method " + it.method + ": " + it.ze.getName());
  }

  /**
   * Decrypts an entry with its own password (from the Files list), else Password; where that is
   * empty or wrong the Password event is asked, until it gives no new password.
   */
  private byte[] decrypt(Item it, int index) throws IOException {
    String pw = password;
    if (index < files.size()) {
      ZIPFileData f = (ZIPFileData) files.get(index);
      // The Files record's password is used only when the record at this index has the same name,
      // since Files need not follow the archive's order.
      if (it.ze.getName().equals(f.compressedName) && f.password != null && f.password.length() > 0) pw = f.password;
    }
    while (true) {
      if (pw.length() > 0) {
        byte[] plain = decryptWith(it, pw);
        // AES checks the password with its verifier and MAC inside decryptWith. Only the
        // traditional cipher needs the full decompress check of verified.
        if (plain != null && (it.strength > 0 || verified(it, plain))) return plain;
      }
      String[] p = { pw };
      sink.firePassword(index, p);
      checkState();
      // The loop ends when the event gives no password, or the same one again. The message tells
      // whether a password was tried at all.
      if (p[0] == null || p[0].length() == 0 || p[0].equals(pw))
        throw failure(ERR_PASSWORD, (pw.length() == 0 ? "A password is required for " : "Wrong password for ") + it.ze.getName());
      pw = p[0];
    }
  }

  /**
   * Whether the data decompresses to the entry's CRC: the traditional cipher checks a password by
   * one byte alone.
   */
  private boolean verified(Item it, byte[] plain) {
    try {
      CRC32 crc = new CRC32();
      // Decompresses the whole entry into memory just for the check; open decompresses it again
      // for writing.
      crc.update(decompress(it, plain).readAllBytes());
      return crc.getValue() == it.ze.getCrc();
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  /** The decrypted data, or null where the password is wrong. */
  private static byte[] decryptWith(Item it, String pw) throws IOException {
    byte[] raw = it.raw;
    try {
      if (it.strength == 0) {
        // Traditional encryption puts a 12-byte header in front of the data.
        if (raw.length < 12) throw failure(ERR_FORMAT, "Invalid encrypted entry: " + it.ze.getName());
        // The CRC and DOS time are passed so the decrypter can test the header's check byte.
        StandardDecrypter d = new StandardDecrypter(pw.toCharArray(), it.ze.getCrc(), it.dosTime, Arrays.copyOf(raw, 12), true);
        byte[] data = ByteUtil.copyRange(raw, 12, raw.length - 12);
        d.decryptData(data, 0, data.length);
        return data;
      }
      AesKeyStrength ks = AesKeyStrength.getAesKeyStrengthFromRawCode(it.strength);
      if (ks == null) throw failure(ERR_FORMAT, "Invalid AES key strength in " + it.ze.getName());
      int salt = ks.getSaltLength();
      // AES data is laid out as salt, 2-byte password verifier, cipher text and 10-byte MAC. With
      // strength 3 the salt is 16 bytes, so the cipher text is raw.length - 28.
      if (raw.length < salt + 12) throw failure(ERR_FORMAT, "Invalid encrypted entry: " + it.ze.getName());
      AESExtraDataRecord rec = new AESExtraDataRecord();
      rec.setAesKeyStrength(ks);
      AESDecrypter d = new AESDecrypter(rec, pw.toCharArray(), Arrays.copyOf(raw, salt), ByteUtil.copyRange(raw, salt, 2), true);
      byte[] data = ByteUtil.copyRange(raw, salt + 2, raw.length - salt - 12);
      d.decryptData(data, 0, data.length);
      // The decrypter computes the MAC over the cipher text as it decrypts; its first 10 bytes
      // must equal the stored code.
      byte[] mac = Arrays.copyOf(d.getCalculatedAuthenticationBytes(0), 10);
      if (!Arrays.equals(mac, ByteUtil.copyRange(raw, raw.length - 10, 10)))
        throw failure(ERR_FORMAT, "Authentication failed for " + it.ze.getName());
      return data;
    } catch (ZipException e) {
      // A verifier mismatch comes back as null, so decrypt asks for another password; any other
      // error is a format error.
      if (e.getType() == ZipException.Type.WRONG_PASSWORD) return null;
      throw new CodedIOException(ERR_FORMAT, e.getMessage(), e);
    }
  }

  // ---- writing

  /** One entry as it is written. */
  private static class Rec {
    /**
     * centralExtra is set only for copied entries, which may carry different local and central
     * extra data; for new entries zip writes extra in both places.
     */
    byte[] name, extra, centralExtra, comment, data;
    /**
     * 20 stands for version 2.0.
     */
    int madeBy = 20, needed = 20, flags, method, internal;
    long dosTime, crc, size, external;
  }

  /** An entry of the old archive, copied raw. */
  private Rec raw(Item it) throws IOException {
    ZipArchiveEntry ze = it.ze;
    Rec r = new Rec();
    r.name = ze.getRawName();
    r.comment = ze.getComment() == null ? new byte[0] : ze.getComment().getBytes(charset());
    ZipShort zip64 = new ZipShort(1);
    // zip writes only 32-bit sizes and offsets, so a copied Zip64 field could disagree with the
    // new headers.
    if (ze.getExtraField(zip64) != null) ze.removeExtraField(zip64);
    r.extra = ze.getLocalFileDataExtra();
    r.centralExtra = ze.getCentralDirectoryExtra();
    r.data = it.raw;
    r.madeBy = ze.getVersionMadeBy();
    r.needed = ze.getVersionRequired();
    r.flags = ze.getRawFlag();
    r.method = ze.getMethod();
    r.internal = ze.getInternalAttributes();
    r.dosTime = it.dosTime;
    r.crc = ze.getCrc();
    r.size = ze.getSize();
    r.external = ze.getExternalAttributes();
    return r;
  }

  /** A new entry: its data (InputData, the input stream or the file) compressed and encrypted. */
  private Rec build(ZIPFileData e) throws IOException {
    File src = e.decompressedName.length() > 0 ? new File(e.decompressedName) : null;
    String name = e.compressedName.length() > 0 ? e.compressedName : src != null ? src.getName() : "";
    if (name.length() == 0) throw failure(ERR_NO_INPUT, "An entry has neither a name nor a file.");
    // An entry is a directory when its name ends in "/", or when it has no data of its own and its
    // file is a directory.
    boolean dir = name.endsWith("/") || (e.inputData == null && e.inputStream == null && src != null && src.isDirectory());
    if (dir && !name.endsWith("/")) name += "/";
    InputStream in = null;
    if (!dir) {
      if (e.inputData != null) in = new ByteArrayInputStream(e.inputData);
      else if (e.inputStream != null) in = e.inputStream;
      else if (src != null && src.isFile()) in = new FileInputStream(src);
      else throw failure(ERR_NOT_FOUND, "File not found: " + (src == null ? name : src.getPath()));
    }
    Rec r = new Rec();
    r.name = name.getBytes(charset());
    // Flag bit 11 tells readers the name and comment are UTF-8.
    if (charset().name().equals("UTF-8")) r.flags |= 0x800;
    r.comment = e.comment == null ? new byte[0] : e.comment.getBytes(charset());
    // The entry's date in seconds wins, then the file's modification time, then the current time.
    long millis = e.compressedDate > 0 ? e.compressedDate * 1000 : src != null && src.exists() ? src.lastModified() : System.currentTimeMillis();
    r.dosTime = ZipUtil.adjustToLong(u32(ZipUtil.toDosTime(millis), 0));
    // 0x10 is the DOS directory attribute.
    r.external = e.attributes != 0 ? e.attributes : dir ? 0x10 : 0;
    if (dir) {
      r.data = new byte[0];
      return r;
    }
    if (compressionMethod == 1) {
      // Only a stream this method opened is closed; a caller's inputStream is left open.
      if (in != e.inputStream) in.close();
      throw failure(ERR_VALUE, "PPMd compression is not supported.");
    }
    int level = e.levelSet ? e.compressionLevel : compressionLevel;
    // Level 0 always stores. Otherwise the component's method picks Bzip2 or Deflate; for example
    // level 5 with method 2 gives Bzip2 with a block size of 5.
    int method = level == 0 ? STORED : compressionMethod == 2 ? BZIP2 : DEFLATED;
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    OutputStream z = method == STORED ? packed
        : method == BZIP2 ? new BZip2CompressorOutputStream(packed, level)
        : new DeflaterOutputStream(packed, new Deflater(level, true), 16384);
    CRC32 crc = new CRC32();
    String fname = name;
    // Only a file or InputData has a known size; a caller's stream gives 0, and progress is then
    // reported as 100.
    long total = src != null && e.inputData == null && e.inputStream == null ? src.length() : e.inputData != null ? e.inputData.length : 0;
    try (OutputStream out = new EventOutputStream(z, (data, n) -> {
      crc.update(data);
      // The callback sees the uncompressed bytes before they reach the compressor, so the CRC and
      // the progress cover the original data.
      sink.fireProgress(data, fname, n, total > 0 ? (int) (n * 100 / total) : 100);
    }, true)) {
      pump(in, out);
      // Read before the stream is closed: the number of uncompressed bytes written.
      r.size = ((EventOutputStream) out).count;
    } finally {
      if (in != e.inputStream) in.close();
    }
    r.crc = crc.getValue();
    r.method = method;
    // Version needed: 4.6 for Bzip2, 2.0 for Deflate and 1.0 for stored data; AES raises it to 5.1
    // in encrypt.
    r.needed = method == BZIP2 ? 46 : method == DEFLATED ? 20 : 10;
    // The inverse of record: level 8 or 9 sets option 1, level 2 option 2 and level 1 option 3;
    // other levels leave 0.
    if (method == DEFLATED) r.flags |= level >= 8 ? 2 : level == 2 ? 4 : level == 1 ? 6 : 0;
    r.data = packed.toByteArray();
    String pw = e.password != null && e.password.length() > 0 ? e.password : password;
    if (pw.length() > 0) encrypt(r, pw, e.algorithmSet ? e.encryptionAlgorithm : encryptionAlgorithm);
    // The sizes and CRC just written are copied into the Files record.
    e.crc = r.crc;
    e.decompressedSize = r.size;
    e.compressedSize = r.data.length;
    return r;
  }

  private void encrypt(Rec r, String pw, int encryptionAlgorithm) throws IOException {
    try {
      r.flags |= 1;
      if (encryptionAlgorithm == 0) {
        // The header the encrypter makes carries a check byte derived from the CRC; the data is
        // encrypted in place and written after the 12 header bytes.
        StandardEncrypter enc = new StandardEncrypter(pw.toCharArray(), r.crc, true);
        byte[] head = enc.getHeaderBytes();
        byte[] data = r.data;
        enc.encryptData(data, 0, data.length);
        r.data = concat(head, data);
        return;
      }
      AesKeyStrength ks = AesKeyStrength.getAesKeyStrengthFromRawCode(encryptionAlgorithm);
      byte[] salt = new byte[ks.getSaltLength()];
      // A new random salt for each entry gives each entry its own key from the same password.
      new SecureRandom().nextBytes(salt);
      byte[] key = AesCipherUtil.derivePasswordBasedKey(salt, pw.toCharArray(), ks, true);
      AESEngine aes = AesCipherUtil.getAESEngine(key, ks);
      MacBasedPRF mac = AesCipherUtil.getMacBasedPRF(key, ks);
      byte[] data = r.data, iv = new byte[16], block = new byte[16];
      // AES in counter mode with a little-endian counter starting at 1. The MAC is taken over the
      // cipher text. A 40-byte entry uses counters 1, 2 and 3, with 8 bytes in the last block.
      for (int i = 0, nonce = 1; i < data.length; i += 16, nonce++) {
        AesCipherUtil.prepareBuffAESIVBytes(iv, nonce);
        aes.processBlock(iv, block);
        int n = Math.min(16, data.length - i);
        for (int k = 0; k < n; k++) data[i + k] ^= block[k];
        mac.update(data, i, n);
      }
      // The same layout decryptWith expects: salt, verifier, cipher text and the first 10 MAC
      // bytes.
      r.data = concat(concat(salt, AesCipherUtil.derivePasswordVerifier(key, ks)), concat(data, Arrays.copyOf(mac.doFinal(), 10)));
      // the AES extra field: AE-1 (the CRC kept), vendor "AE", key strength, the real method
      r.extra = new byte[] { 1, (byte) 0x99, 7, 0, 1, 0, 'A', 'E', (byte) encryptionAlgorithm, (byte) r.method, (byte) (r.method >> 8) };
      // The header shows 99, and the real method travels in the extra field; version needed
      // becomes 5.1.
      r.method = AES;
      r.needed = 51;
    } catch (ZipException e) {
      throw new CodedIOException(ERR_VALUE, "Cannot encrypt: " + e.getMessage(), e);
    }
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  /** Writes the entries and the central directory. */
  private byte[] zip(List<Rec> recs, String comment) throws IOException {
    // The end record counts entries in 16 bits.
    if (recs.size() > 0xffff) throw failure(ERR_VALUE, "Too many entries for a zip archive.");
    Bytes out = new Bytes();
    long[] offsets = new long[recs.size()];
    for (int i = 0; i < recs.size(); i++) {
      Rec r = recs.get(i);
      byte[] extra = r.extra == null ? new byte[0] : r.extra;
      // Each local header's offset is kept for the central directory.
      offsets[i] = out.size();
      out.u32(0x04034b50).u16(r.needed).u16(r.flags).u16(r.method).u32(r.dosTime).u32(r.crc)
          .u32(r.data.length).u32(r.size).u16(r.name.length).u16(extra.length);
      out.writeBytes(r.name);
      out.writeBytes(extra);
      out.writeBytes(r.data);
      // A copied entry flagged with bit 3 gets its data descriptor written after the data.
      if ((r.flags & 8) != 0) out.u32(0x08074b50).u32(r.crc).u32(r.data.length).u32(r.size);
    }
    long start = out.size();
    for (int i = 0; i < recs.size(); i++) {
      Rec r = recs.get(i);
      byte[] extra = r.centralExtra != null ? r.centralExtra : r.extra == null ? new byte[0] : r.extra;
      out.u32(0x02014b50).u16(r.madeBy).u16(r.needed).u16(r.flags).u16(r.method).u32(r.dosTime).u32(r.crc)
          .u32(r.data.length).u32(r.size).u16(r.name.length).u16(extra.length).u16(r.comment.length)
          .u16(0).u16(r.internal).u32(r.external).u32(offsets[i]);
      out.writeBytes(r.name);
      out.writeBytes(extra);
      out.writeBytes(r.comment);
    }
    long end = out.size();
    // Offsets and the directory position go into 32-bit fields; past 4 GiB they would wrap.
    if (end > 0xffffffffL) throw failure(ERR_VALUE, "The archive is too large for a zip archive without zip64.");
    byte[] c = comment.getBytes(charset());
    // Single-disk end record: disk numbers 0, the entry count twice, then the directory size and
    // offset.
    out.u32(0x06054b50).u16(0).u16(0).u16(recs.size()).u16(recs.size()).u32(end - start).u32(start).u16(c.length);
    out.writeBytes(c);
    return out.toByteArray();
  }

  private static class Bytes extends ByteArrayOutputStream {
    Bytes u16(int v) {
      // write keeps only the low 8 bits, so u16(0x4b50) writes 50 4b; u32 writes the low half
      // first, so 0x04034b50 becomes 50 4b 03 04.
      write(v);
      write(v >> 8);
      return this;
    }

    Bytes u32(long v) {
      return u16((int) v).u16((int) (v >> 16));
    }
  }

  /**
   * Builds the new archive from the old entries kept and the Files entries to write (each put in
   * place of the old entry of its name where replace says so), and writes it out.
   */
  private void writeArchive(List<Item> keep, List<ZIPFileData> add, boolean replace, String comment) throws IOException {
    aborted = false;
    List<Rec> recs = new ArrayList<Rec>();
    List<String> names = new ArrayList<String>();
    for (Item it : keep) {
      recs.add(raw(it));
      // names holds the same index as recs, so a replacement lands in the kept entry's position.
      names.add(it.ze.getName());
    }
    for (int i = 0; i < add.size(); i++) {
      ZIPFileData e = add.get(i);
      boolean[] skip = { false };
      // Event indexes count within add, which for update is the filtered list, not Files.
      sink.fireBeginFile(i, skip);
      checkState();
      if (skip[0]) continue;
      Rec r;
      try {
        r = build(e);
      } catch (CodedIOException x) {
        // Only a missing file can be passed over, and only when the error event lets it; any other
        // failure ends the write.
        if (x.code != ERR_NOT_FOUND || !ignored(x, i, e.compressedName, sink::fireError)) throw x;
        continue;
      }
      // With replace, the first kept or earlier-written entry of the same name is overwritten;
      // without it, a duplicate name is appended.
      int at = replace ? names.indexOf(new String(r.name, charset())) : -1;
      if (at >= 0) recs.set(at, r);
      else recs.add(r);
      sink.fireEndFile(i);
      checkState();
    }
    byte[] result = zip(recs, comment);
    OutputStream out = openArchiveOutput(false);
    // With no output stream or file, the new archive is kept in zipData.
    if (out == null) {
      zipData = result;
      return;
    }
    try {
      out.write(result);
    } finally {
      // A caller's archiveOutputStream is flushed and left open; a stream opened here is closed.
      if (out == archiveOutputStream) out.flush();
      else out.close();
    }
  }

  private List<ZIPFileData> entries() {
    List<ZIPFileData> list = new ArrayList<ZIPFileData>();
    for (Object o : files) list.add((ZIPFileData) o);
    return list;
  }

  public void includeFiles(String patterns) throws EngineException {
    synchronized (lock) {
      try {
        files.addAll(collect(patterns == null ? "" : patterns, "", ZIPFileData::new));
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void compress() throws EngineException {
    synchronized (lock) {
      try {
        // compress starts from no entries, so any existing archive is replaced, not read.
        writeArchive(new ArrayList<Item>(), entries(), false, zipComment);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  /** The old archive, or none where there is nothing to read yet. */
  private byte[] existing() throws IOException {
    // When there is no stream, no data and no file, the archive counts as empty, and appendFiles
    // or update build a new one.
    return archiveInputStream != null || zipData != null || new File(archiveFile).isFile() ? load() : new byte[0];
  }

  private String comment(byte[] old) {
    // A comment set on the component wins; otherwise the old archive's comment is kept.
    return zipComment.length() > 0 ? zipComment : archiveComment(old);
  }

  public void appendFiles() throws EngineException {
    synchronized (lock) {
      try {
        byte[] old = existing();
        writeArchive(items(old), entries(), false, comment(old));
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  /** Writes the Files entries that names match in place of the archive's entries of their name. */
  public void update(String names) throws EngineException {
    synchronized (lock) {
      try {
        byte[] old = existing();
        List<ZIPFileData> add = new ArrayList<ZIPFileData>();
        for (ZIPFileData e : entries())
          if (names == null || names.length() == 0 || matches(names, e.compressedName)) add.add(e);
        // When nothing matches, the archive is not rewritten.
        if (add.isEmpty()) throw failure(ERR_NOT_FOUND, "No entry of Files matches " + names);
        writeArchive(items(old), add, true, comment(old));
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void delete(String names) throws EngineException {
    synchronized (lock) {
      try {
        String n = names == null ? "" : names;
        // Unlike appendFiles, delete reads through load and so needs an archive to exist.
        byte[] old = load();
        List<Item> keep = new ArrayList<Item>();
        for (Item it : items(old))
          if (!matches(n, it.ze.getName())) keep.add(it);
        writeArchive(keep, new ArrayList<ZIPFileData>(), false, comment(old));
        // Matching Files records are removed only after the new archive is written. Going
        // backwards keeps the remaining indexes valid.
        for (int i = files.size() - 1; i >= 0; i--)
          if (matches(n, ((ZIPFileData) files.get(i)).compressedName)) files.remove(i);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

}
