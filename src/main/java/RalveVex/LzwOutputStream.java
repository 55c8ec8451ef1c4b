package RalveVex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes the .Z format of compress(1): magic 1F 9D, a flags byte (block mode, 16 bits at most),
 * then LZW codes of 9 to 16 bits packed from the low bit up. As compress(1) does, the codes go in
 * groups of eight of one width: when the width grows, or after a CLEAR code, the current group is
 * filled up with zero codes. Once the table is full, a CLEAR code starts a new one when the
 * compression ratio drops.
 */
public class LzwOutputStream extends FilterOutputStream {

  private static final int MAX_BITS = 16;
  private static final int CLEAR = 256;
  private static final int FIRST = 257;
  private static final int CHECK_GAP = 10000;

  private final HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
  private int nBits = 9;
  private int nextCode = FIRST;
  private int prefix = -1;
  private long codesWritten = 0;
  private int bitBuf = 0;
  private int bitCount = 0;
  private long bytesIn = 0;
  private long bytesOut = 3;
  private long checkpoint = CHECK_GAP;
  private double ratio = 0;
  private boolean finished = false;

  public LzwOutputStream(OutputStream out) throws IOException {
    super(out);
    out.write(0x1f);
    out.write(0x9d);
    out.write(0x80 | MAX_BITS);
  }

  @Override
  public void write(int b) throws IOException {
    int c = b & 0xff;
    bytesIn++;
    if (prefix < 0) {
      prefix = c;
      return;
    }
    int w = prefix;
    Integer code = table.get((w << 8) | c);
    if (code != null) {
      prefix = code;
      return;
    }
    writeCode(w);
    prefix = c;
    if (nextCode < (1 << MAX_BITS)) {
      table.put((w << 8) | c, nextCode++);
    } else if (bytesIn >= checkpoint) {
      checkpoint = bytesIn + CHECK_GAP;
      double r = (double) bytesIn / bytesOut;
      if (r > ratio) {
        ratio = r;
      } else {
        // The ratio dropped: start a new table.
        ratio = 0;
        putBits(CLEAR);
        padGroup();
        table.clear();
        nBits = 9;
        nextCode = FIRST;
      }
    }
  }

  private void writeCode(int code) throws IOException {
    putBits(code);
    // The reader widens its codes once its table (one entry behind this one) is full.
    if (nextCode > (1 << nBits) - 1 && nBits < MAX_BITS) {
      padGroup();
      nBits++;
    }
  }

  private void putBits(int code) throws IOException {
    bitBuf |= code << bitCount;
    bitCount += nBits;
    codesWritten++;
    while (bitCount >= 8) {
      out.write(bitBuf & 0xff);
      bytesOut++;
      bitBuf >>>= 8;
      bitCount -= 8;
    }
  }

  /** Fills the current group of eight codes with zero codes of the current width. */
  private void padGroup() throws IOException {
    while (codesWritten % 8 != 0)
      putBits(0);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    for (int i = 0; i < len; i++)
      write(b[off + i]);
  }

  /** Writes the last code and the last bits; the stream stays open. */
  public void finish() throws IOException {
    if (finished) return;
    finished = true;
    if (prefix >= 0) {
      bitBuf |= prefix << bitCount;
      bitCount += nBits;
    }
    while (bitCount > 0) {
      out.write(bitBuf & 0xff);
      bitBuf >>>= 8;
      bitCount -= 8;
    }
    bitCount = 0;
    out.flush();
  }

  @Override
  public void close() throws IOException {
    finish();
    out.close();
  }

}
