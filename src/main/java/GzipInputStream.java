import java.io.IOException;
import java.io.InputStream;

/**
 * GZIP input stream that checks the header, the data CRC and the byte count.
 */
public class GzipInputStream extends InputStream {

  protected InputStream input;
  private final byte[] single = new byte[1];
  private boolean headerRead;
  protected boolean eof;
  private InflaterInput inflater;
  private Crc32 crc = new Crc32();

  public GzipInputStream(InputStream inputStream) {
    this.inflater = new InflaterInput(inputStream, true);
    input = inputStream;
  }

  public int read(byte[] b, int off, int len)
      throws IOException {
    // The header is parsed on the first read, so building the stream never blocks on input.
    if (!headerRead) {
      readHeader();
      headerRead = true;
    }
    if (eof) {
      return -1;
    }

    int result = inflater.read(b, off, len);
    if (result > 0) {

      crc.update(b, off, result);

    }
    // The trailer follows the deflate data directly; it must be checked as soon as the inflater
    // finishes, while its leftover input bytes are still buffered.
    if (inflater.isFinished()) {
      readTrailer();
      eof = true;
    }
    return result;
  }

  public int read()
      throws IOException {
    int result = read(single, 0, 1);
    // Masking with 0xff keeps byte values 128 to 255 from turning negative and being mistaken for
    // end of stream.
    return result != -1 ? single[0] & 0xff : -1;
  }

  public int read(byte[] b)
      throws IOException {
    return read(b, 0, b.length);
  }

  public void close()
      throws IOException {
    input.close();
  }

  public long skip(long n)
      throws IOException {
    if (n < 0) {
      throw new IOException("Negative skip");
    }
    // Skipping inflates and discards the data in chunks of at most 512 bytes through read, so the
    // skipped bytes are added to the data CRC.
    byte[] temp = new byte[512];
    long skipped = 0;
    while (n > 0) {
      int len = read(temp, 0, (int) Math.min(n, temp.length));
      if (len < 0) {
        break;
      }
      n -= len;
      skipped += len;
    }
    return skipped;
  }

  public int available()
      throws IOException {
    // Reports 1 until the end only as a hint that more may follow, not as a byte count.
    return inflater.isFinished() ? 0 : 1;
  }

  // The inflater and the CRC cannot be rewound, so marks are not supported.
  public synchronized void mark(int readLimit) {
  }

  public synchronized void reset()
      throws IOException {
    throw new IOException("mark/reset not supported");
  }

  public boolean markSupported() {
    return false;
  }

  /**
   * Read and validate GZIP header.
   */
  private void readHeader()
      throws IOException {
    // A separate CRC covers the header bytes only, for the optional header CRC check.
    Crc32 crc = new Crc32();
    int headByte = input.read();
    if (headByte < 0) {
      eof = true;
      return;
    }
    crc.update(headByte);
    // magic bytes 0x1f 0x8b
    if (headByte != 31) {
      throw new IOException("Data not in deflate format");
    }
    headByte = input.read();
    if (headByte != 139) {
      throw new IOException("Data not in deflate format");
    }
    crc.update(headByte);

    // compression method: deflate
    headByte = input.read();
    if (headByte != 8) {
      throw new IOException("Data not in deflate format");
    }
    crc.update(headByte);

    int flags = input.read();
    if (flags < 0) {
      throw new IOException("EOF in GZIP header");
    }
    crc.update(flags);

    // Reserved flag bits 0x20, 0x40 and 0x80 must be zero.
    if ((flags & 0xe0) != 0) {
      throw new IOException("Flag bits in GZIP header err");
    }

    for (int i = 0; i < 6; i++) {
      headByte = input.read();
      if (headByte < 0) {
        throw new IOException("EOF in GZIP header");
      }
      crc.update(headByte);
    }
    // we are past MTIME, XFL and OS bytes

    // extra field
    if ((flags & 4) != 0) {
      int len1 = input.read();
      int len2 = input.read();
      if ((len1 < 0) || (len2 < 0)) {
        throw new IOException("EOF in GZIP header");
      }

      crc.update(len1);
      crc.update(len2);

      // The extra length is stored low byte first.
      int extraLen = len1 | (len2 << 8);
      for (int i = 0; i < extraLen; i++) {
        headByte = input.read();
        if (headByte < 0) {
          throw new IOException("EOF in GZIP header");
        }
        crc.update(headByte);
      }
    }

    if ((flags & 8) != 0) {
      /*
       * Skip the zero-terminated file name
       */
      while ((headByte = input.read()) > 0) {

        crc.update(headByte);

      }
      if (headByte < 0) {
        throw new IOException("EOF in GZIP file name");
      }
      crc.update(headByte);
    }

    if ((flags & 0x10) != 0) {
      /*
       * Skip the zero-terminated comment
       */
      while ((headByte = input.read()) > 0) {

        crc.update(headByte);

      }
      if (headByte < 0) {
        throw new IOException("EOF in GZIP comment");
      }
      crc.update(headByte);
    }

    // header CRC
    if ((flags & 2) != 0) {
      int crc1 = input.read();
      if (crc1 < 0) {
        throw new IOException("EOF in GZIP header");
      }
      int crc2 = input.read();
      if (crc2 < 0) {
        throw new IOException("EOF in GZIP header");
      }

      if (((crc1 | (crc2 << 8)) != (crc.getValue() & 0xFFFF))) {
        throw new IOException("Header CRC mismatch");
      }
    }

    headerRead = true;
  }

  private void readTrailer()
      throws IOException {
    /*
     * Take the trailer bytes still left in the inflater's buffer,
     * then read the rest from the stream.
     */

    byte[] trailer_ = new byte[8];
    // The inflater may already have taken trailer bytes into its input buffer; those come first,
    // and the rest is read from the stream.
    int j = inflater.inputBuffer.count;
    if (j > 8) {
      j = 8;
    }
    System.arraycopy(inflater.inputBuffer.data,
        inflater.inputBuffer.offset, trailer_, 0, j);

    for (int i = 8 - j; i > 0; i -= j) {
      j = input.read(trailer_, 8 - i, i);
      if (j <= 0) {
        throw new IOException(
            "EOF in GZIP footer");
      }
    }

    // Check CRC
    int sum = (trailer_[0] & 0xFF) |
        (trailer_[1] & 0xFF) << 8 |
        (trailer_[2] & 0xFF) << 16 |
        (trailer_[3] << 24);
    if (sum != crc.getValue()) {

      throw new IOException("CRC mismatch: " +
          Integer.toHexString(sum) + " | " +
          Integer.toHexString(crc.getValue()));
    }

    // Check byte count
    sum = (trailer_[4] & 0xFF) |
        (trailer_[5] & 0xFF) << 8 |
        (trailer_[6] & 0xFF) << 16 |
        (trailer_[7] << 24);

    // The size field is compared with the total count of inflated bytes.
    if (sum != inflater.getTotalOut()) {
      throw new IOException(
          "Number of bytes mismatch");
    }
    eof = true;
  }
}
