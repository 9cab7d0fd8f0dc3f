import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inflates, or deflates when deflateMode is set, data read from source through a
 * 512-byte input buffer.
 */
public class InflatingStream extends FilterStream {

  protected md zstream = new md();
  protected int bufferSize = 512;
  protected int flushMode = 0;
  protected byte[] inBuf = new byte[bufferSize];
  protected byte[] singleByte = new byte[1];
  protected boolean deflateMode;
  protected InputStream source = null;
  private boolean endOfStream = false;

  public InflatingStream(
      InputStream p_source,
      boolean zipped) {
    super(p_source);
    source = p_source;
    zstream.a(zipped);
    deflateMode = false;
    zstream.a = inBuf;
    zstream.b = 0;
    zstream.c = 0;
  }

  public int read() throws IOException {
    return read(singleByte, 0, 1) != -1 ? singleByte[0] & 0xff : -1;
  }

  public int read(byte[] buffer, int offset, int length)
      throws IOException {
    if (length == 0) {
      return 0;
    }
    zstream.e = buffer;
    zstream.f = offset;
    zstream.g = length;
    while (true) {
      // Refills the input only once it is fully used up. A source returning -1 marks the end of
      // the stream, with an empty buffer.
      if (zstream.c == 0
          && !endOfStream) {
        zstream.b = 0;
        zstream.c = source.read(inBuf, 0, bufferSize);
        if (zstream.c == -1) {
          zstream.c = 0;
          endOfStream = true;
        }
      }
      int err;
      if (deflateMode) {
        err = zstream.d(flushMode);
      } else {
        err = zstream.b(flushMode);
      }
      // Status -5 at the end of input means no more output can be produced, so this is treated as
      // end of stream.
      if (endOfStream && err == -5) {
        return -1;
      }
      if (err != 0
          && err != 1) {
        throw new IOException((deflateMode ? "de" : "in")
            + "flating: " + zstream.i);
      }
      // End of input, or status 1, with no bytes produced returns -1. Any progress is returned,
      // and a 0 status with no progress loops again.
      if ((endOfStream || err == 1)
          && zstream.g == length) {
        return -1;
      }
      if (zstream.g != length
          || err != 0) {
        return length - zstream.g;
      }
    }
  }

  /**
   * @return Returns the eos.
   */
  public boolean isEndOfStream() {
    return endOfStream;
  }

  /**
   * Skips at most 512 bytes per call and returns what read gave, which may be -1 at the end of the
   * stream.
   */
  public long skip(long arg0) throws IOException {
    {
      int buffersize = 512;
      if (arg0 < buffersize) {
        buffersize = (int) arg0;
      }
      return read(new byte[buffersize]);
    }
  }

  public long getTotalOut() {
    return zstream.h;
  }

  /* (non-Javadoc)
   * @see java.io.InputStream#close()
   */
  public void close() throws IOException {
    source.close();
  }

}
