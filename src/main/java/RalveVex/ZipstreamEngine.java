/*
 * Compresses and decompresses deflate data, with streamFormat choosing the framing. compressData
 * and decompressData drop any block state and run a single block. The block methods keep a
 * Deflater or Inflater, a running CRC and length, and a pending buffer between calls, so a stream
 * can arrive in pieces. endBlocks drops that state, and setStreamFormat, reset and dispose call
 * it. The wrap methods build separate streams that share none of this state.
 */
package RalveVex;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Engine of Zipstream: deflate in three framings (0 raw deflate, 1 zlib, 2 gzip) with the JDK's
 * Deflater and Inflater, on whole buffers, block by block (each block's output goes to OutputData
 * and to the CompressedData or DecompressedData event), or as wrapping streams.
 */
public class ZipstreamEngine extends EngineBase {

  public boolean initializing = false;

  private final LicensedComponent sink;
  private boolean designMode = false;
  private boolean closeBaseStream = true;
  private int compressionLevel = 4;
  private byte[] inputData = new byte[0];
  private byte[] outputData = new byte[0];
  private int streamFormat = 0;

  // block state
  private transient Deflater deflater = null;
  /**
   * A non-null deflater or inflater means a stream is in progress; compressBlock and
   * decompressBlock create them on first use.
   */
  private transient Inflater inflater = null;
  /**
   * Running CRC-32 and length of the uncompressed data, needed for the gzip trailer.
   */
  private transient CRC32 crc = new CRC32();
  private transient long length = 0;
  /**
   * Input not yet consumed: an incomplete gzip header, or bytes after the end of the deflate data,
   * such as the trailer.
   */
  private transient ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private transient boolean headerDone = false;

  public ZipstreamEngine(LicensedComponent sink, Object lock) {
    super(lock);
    this.sink = sink;
  }

  /** A block in progress is not serialized: a deserialized engine starts with none. */
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Transient fields come back as defaults, so the CRC and buffer are rebuilt; the null deflater
    // and inflater mean no stream is in progress.
    crc = new CRC32();
    pending = new ByteArrayOutputStream();
  }

  public boolean isDesignMode() {
    return designMode;
  }

  public void setDesignMode(boolean value) {
    designMode = value;
  }

  public void reportError(EngineException e) {
    callbackError = e;
  }

  public boolean isCloseBaseStream() {
    return closeBaseStream;
  }

  public void setCloseBaseStream(boolean value) throws EngineException {
    closeBaseStream = value;
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int value) throws EngineException {
    if (value < 0 || value > 9) throw new EngineException(ERR_VALUE, "Compression level must be 0 to 9.");
    compressionLevel = value;
  }

  public byte[] getInputData() {
    return inputData;
  }

  public void setInputData(byte[] value) throws EngineException {
    inputData = value == null ? new byte[0] : value;
  }

  public byte[] getOutputData() {
    return outputData;
  }

  public int getStreamFormat() {
    return streamFormat;
  }

  public void setStreamFormat(int value) throws EngineException {
    if (value < 0 || value > 2) throw new EngineException(ERR_VALUE, "Stream format must be 0, 1 or 2.");
    streamFormat = value;
    // Changing the format drops any stream in progress.
    endBlocks();
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    endBlocks();
    inputData = new byte[0];
    outputData = new byte[0];
  }

  @Override
  public void dispose() throws CoreException {
    endBlocks();
  }

  private void endBlocks() {
    if (deflater != null) deflater.end();
    if (inflater != null) inflater.end();
    deflater = null;
    inflater = null;
    pending = new ByteArrayOutputStream();
    headerDone = false;
  }

  private EngineException fail(IOException e) {
    return new EngineException(e, codeOf(e), e.getMessage());
  }

  /** Compresses InputData as one whole stream into OutputData. */
  public void compressData() throws EngineException {
    endBlocks();
    compressBlock(true);
  }

  /** Compresses InputData as the next block of a stream; last ends the stream. */
  public void compressBlock(boolean last) throws EngineException {
    synchronized (lock) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (deflater == null) {
        // Formats 0 and 2 use raw deflate, with the gzip header and trailer written here; format 1
        // lets the Deflater write the zlib header and checksum.
        deflater = new Deflater(compressionLevel, streamFormat != 1);
        crc.reset();
        length = 0;
        if (streamFormat == 2)
          out.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff }, 0, 10);
      }
      deflater.setInput(inputData);
      crc.update(inputData);
      length += inputData.length;
      byte[] buf = new byte[16384];
      if (last) {
        deflater.finish();
        // Looping until finished drains all the output, however large.
        while (!deflater.finished())
          out.write(buf, 0, deflater.deflate(buf));
        if (streamFormat == 2) {
          // The gzip trailer: CRC-32, then the length modulo 2^32, both little-endian.
          writeInt(out, (int) crc.getValue());
          writeInt(out, (int) length);
        }
        deflater.end();
        deflater = null;
      } else {
        int n;
        // SYNC_FLUSH pushes out everything given so far, so each block's output can be decoded
        // alone; the loop runs until nothing more comes.
        while ((n = deflater.deflate(buf, 0, buf.length, Deflater.SYNC_FLUSH)) > 0)
          out.write(buf, 0, n);
      }
      outputData = out.toByteArray();
      sink.fireCompressedData(outputData);
      try {
        checkState();
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    for (int i = 0; i < 4; i++)
      out.write(v >>> (8 * i));
  }

  /** Decompresses InputData as one whole stream into OutputData. */
  public void decompressData() throws EngineException {
    endBlocks();
    decompressBlock();
    // An inflater still present means the data ended before the stream, or before the gzip
    // trailer.
    if (inflater != null) {
      endBlocks();
      throw new EngineException(ERR_FORMAT, "The compressed data is incomplete.");
    }
  }

  /**
   * Decompresses InputData as the next piece of a stream; OutputData holds what it gives. After
   * the end of the stream, the next call starts a new one.
   */
  public void decompressBlock() throws EngineException {
    synchronized (lock) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        pending.write(inputData);
        if (inflater == null) {
          inflater = new Inflater(streamFormat != 1);
          crc.reset();
          length = 0;
          // Only gzip has a header to strip first.
          headerDone = streamFormat != 2;
        }
        if (!headerDone) {
          byte[] p = pending.toByteArray();
          // 0 means the header is still incomplete; the bytes wait in pending for the next block.
          int h = gzipHeaderLength(p);
          if (h > 0) {
            headerDone = true;
            pending = new ByteArrayOutputStream();
            pending.write(p, h, p.length - h);
          }
        }
        // Once the stream has finished, later input is only collected for the trailer.
        if (headerDone && !inflater.finished()) {
          byte[] in = pending.toByteArray();
          inflater.setInput(in);
          pending = new ByteArrayOutputStream();
          byte[] buf = new byte[16384];
          while (true) {
            int n = inflater.inflate(buf);
            if (n > 0) {
              out.write(buf, 0, n);
              crc.update(buf, 0, n);
              length += n;
            } else if (inflater.needsDictionary()) {
              throw new DataFormatException("a preset dictionary is needed");
            } else if (inflater.finished() || inflater.needsInput()) {
              break;
            }
          }
          if (inflater.finished())
            pending.write(in, in.length - inflater.getRemaining(), inflater.getRemaining());
        }
        if (inflater.finished()) {
          // A gzip stream ends with its CRC and length, which may come in a later block.
          byte[] p = pending.toByteArray();
          // Raw and zlib streams are done at once; gzip waits until all 8 trailer bytes have
          // arrived.
          boolean done = streamFormat != 2 || p.length >= 8;
          if (streamFormat == 2 && done && (readInt(p, 0) != (int) crc.getValue() || readInt(p, 4) != (int) length))
            throw new DataFormatException("gzip trailer does not match the data");
          if (done) endBlocks();
        }
      } catch (DataFormatException e) {
        // Format errors drop the stream, so the next call starts a new one.
        endBlocks();
        throw new EngineException(e, ERR_FORMAT, "Invalid compressed data: " + e.getMessage());
      } catch (IOException e) {
        throw fail(e);
      } finally {
        // OutputData gets whatever was inflated, even when an error is thrown.
        outputData = out.toByteArray();
      }
      sink.fireDecompressedData(outputData);
      try {
        checkState();
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  private static int readInt(byte[] b, int off) {
    return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
  }

  /** The length of the gzip header at the start of p, or 0 while it is incomplete. */
  private static int gzipHeaderLength(byte[] p) throws DataFormatException {
    // The fixed part of a gzip header is 10 bytes.
    if (p.length < 10) return 0;
    if ((p[0] & 0xff) != 0x1f || (p[1] & 0xff) != 0x8b || p[2] != 8)
      throw new DataFormatException("not in gzip format");
    // Gzip flag bits: 4 extra field, 8 name, 16 comment, 2 header CRC.
    int flags = p[3];
    int pos = 10;
    if ((flags & 4) != 0) {
      if (p.length < pos + 2) return 0;
      // The extra field is a 2-byte little-endian length and its data; a length of 5 moves pos
      // from 10 to 17.
      pos += 2 + ((p[pos] & 0xff) | (p[pos + 1] & 0xff) << 8);
    }
    for (int f : new int[] { 8, 16 }) {
      if ((flags & f) != 0) {
        while (pos < p.length && p[pos] != 0) pos++;
        // Steps past the zero byte. If that byte has not arrived yet, pos goes past the end and
        // the header counts as incomplete.
        pos++;
      }
    }
    if ((flags & 2) != 0) pos += 2;
    return pos <= p.length ? pos : 0;
  }

  /** A stream that compresses what is written to it into base. */
  public OutputStream wrapCompression(OutputStream base) throws EngineException {
    // With closeBaseStream off, closing the wrapper only flushes, so base stays open; the write
    // override passes whole arrays instead of FilterOutputStream's byte-by-byte writes.
    OutputStream target = closeBaseStream ? base : new FilterOutputStream(base) {
      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
      }

      @Override
      public void close() throws IOException {
        flush();
      }
    };
    try {
      if (streamFormat == 2) {
        return new GZIPOutputStream(target) {
          {
            // The initializer runs after GZIPOutputStream's constructor and sets the level on its
            // protected Deflater before any data is deflated.
            def.setLevel(compressionLevel);
          }
        };
      }
      // nowrap only for format 0, so format 1 gets the zlib header and checksum.
      Deflater d = new Deflater(compressionLevel, streamFormat == 0);
      return new DeflaterOutputStream(target, d) {
        @Override
        public void close() throws IOException {
          super.close();
          // A Deflater passed in is not ended by DeflaterOutputStream, so it is ended here to free
          // its native memory.
          d.end();
        }
      };
    } catch (IOException e) {
      throw fail(e);
    }
  }

  /** A stream that decompresses what it reads from base. */
  public InputStream wrapDecompression(InputStream base) throws EngineException {
    InputStream source = closeBaseStream ? base : new FilterInputStream(base) {
      @Override
      public void close() {
      }
    };
    try {
      if (streamFormat == 2) return new GZIPInputStream(source);
      Inflater i = new Inflater(streamFormat == 0);
      return new InflaterInputStream(source, i) {
        @Override
        public void close() throws IOException {
          super.close();
          // Like the Deflater above, the Inflater passed in is ended here when the stream closes.
          i.end();
        }
      };
    } catch (IOException e) {
      throw fail(e);
    }
  }

}
