/*
 * Wraps an input stream and runs it through a ZStream in chunks of up to 512 bytes, returning
 * decompressed bytes from read, or deflated ones if deflateMode is set; the constructor clears it.
 * read refills the input buffer whenever it is empty and loops until the codec produces output,
 * reports completion or fails.
 */
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InflatingStream extends FilterInputStream {

  protected ZStream zstream = new ZStream();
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
    zstream.initInflateNoWrap(zipped);
    deflateMode = false;
    zstream.input = inBuf;
    zstream.inputPos = 0;
    zstream.inputAvail = 0;
  }

  public int read() throws IOException {
    // The byte is masked to 0 to 255, so the value 0xFF is returned as 255 and not confused with
    // -1.
    return read(singleByte, 0, 1) != -1 ? singleByte[0] & 0xff : -1;
  }

  public int read(byte[] buffer, int offset, int length)
      throws IOException {
    if (length == 0) {
      return 0;
    }
    zstream.output = buffer;
    zstream.outputPos = offset;
    zstream.outputAvail = length;
    while (true) {
      if (zstream.inputAvail == 0
          && !endOfStream) {
        zstream.inputPos = 0;
        zstream.inputAvail = source.read(inBuf, 0, bufferSize);
        if (zstream.inputAvail == -1) {
          zstream.inputAvail = 0;
          endOfStream = true;
        }
      }
      int err;
      if (deflateMode) {
        err = zstream.deflate(flushMode);
      } else {
        err = zstream.inflate(flushMode);
      }
      // A -5 result once the source is exhausted ends the stream with -1.
      if (endOfStream && err == -5) {
        return -1;
      }
      if (err != 0
          && err != 1) {
        throw new IOException((deflateMode ? "de" : "in")
            + "flating: " + zstream.msg);
      }
      // Completion with nothing written gives -1. Otherwise the count written is returned; for
      // example, length 100 with 40 bytes of space left gives 60.
      if ((endOfStream || err == 1)
          && zstream.outputAvail == length) {
        return -1;
      }
      if (zstream.outputAvail != length
          || err != 0) {
        return length - zstream.outputAvail;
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
   * At most 512 bytes are skipped per call, and the result is whatever read returns, including -1.
   */
  public long skip(long n) throws IOException {
    {
      int buffersize = 512;
      if (n < buffersize) {
        buffersize = (int) n;
      }
      return read(new byte[buffersize]);
    }
  }

  public long getTotalOut() {
    return zstream.totalOut;
  }

  /* (non-Javadoc)
   * @see java.io.InputStream#close()
   */
  public void close() throws IOException {
    source.close();
  }

}
