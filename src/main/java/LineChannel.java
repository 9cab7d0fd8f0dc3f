/*
 * Reads lines ended by CR, LF or CR LF from a byte stream, and writes lines followed by CR LF.
 * Encoding 0 uses ByteUtil's Latin-1 routines and encoding 1 its UTF-8 routines. A new channel can
 * take over the partial line and CR state of an earlier channel, so bytes already buffered are not
 * lost when the streams change.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LineChannel {

	private InputStream input = null;

	/**
	 * Starts at 256 bytes; readLine grows it by 128 bytes whenever it is full.
	 */
	private byte[] lineBuffer = new byte[256];

	private int lineLength = 0;

	/**
	 * Only 0 and 1 are valid; any other value makes writeLine and decodeLine throw IOException.
	 */
	private int encoding = 0;

	private OutputStream output = null;

	public static final byte[] lineBreakBytes = new byte[] {Constants.CR, Constants.NL};

	public static final String lineBreak = new String("\r\n");

	/**
	 * Set after a CR so that a LF right after it is swallowed rather than read as a second, empty
	 * line.
	 */
	private boolean sawCarriageReturn = false;

	/**
	 * currentReceiver may be null. When it is not, its buffer array is shared rather than copied,
	 * so a line cut off by the switch continues here.
	 */
	public LineChannel(InputStream input, OutputStream output, int encoding, LineChannel currentReceiver) {
		this.input = input;
		this.output = output;
		this.encoding = encoding;

		// steal buffer
		if (currentReceiver != null) {
			lineBuffer = currentReceiver.lineBuffer;
			lineLength = currentReceiver.lineLength;
			sawCarriageReturn = currentReceiver.sawCarriageReturn;
		}
	}

	/**
	 * Flushes after every line, so each line is sent out before the call returns.
	 */
	public void writeLine(String line) throws IOException {
		byte[] buffer = null;
		if (encoding == 0) {
			buffer = ByteUtil.encodeLatin1(line);

		} else if (encoding == 1) {
			buffer = ByteUtil.encodeUtf8(line);
		} else
			throw new IOException("invalid encoding");

		output.write(buffer);
		output.write(lineBreakBytes);
		output.flush();
	}

	/**
	 * Decodes only the first lineLength bytes; an empty buffer returns "" before the encoding is
	 * checked.
	 */
	private final String decodeLine() throws IOException {
		String out;

		if (lineLength == 0)
			return "";

		if (encoding == 0) {
			out = ByteUtil.decodeLatin1(lineBuffer, 0, lineLength);

		} else if (encoding == 1) {
			out = ByteUtil.decodeUtf8(lineBuffer, 0, lineLength);

		} else
			throw new IOException("invalid encoding");

		return out;
	}

	/**
	 * Returns at the first line end it meets. It returns null only at end of stream with nothing
	 * buffered. For example, "ab\r\ncd\n" gives "ab" at the CR, swallows the LF, then gives "cd".
	 */
	public String readLine() throws IOException {
		for (;;) {
			int read = input.read();

			// At end of stream, a pending unterminated line is returned first, and the next call
			// returns null.
			if (read == -1) {
				if (lineLength > 0) {
					if (lineLength > 0) {
						String line = decodeLine();
						lineLength = 0;
						return line;
					}
					return null;

				}
				return null;
			}

			if (read == Constants.CR) {
				if (sawCarriageReturn) {
					// return empty line from previous CR
					return "";
				} else {
					sawCarriageReturn = true;

					if (lineLength > 0) {
						String line = decodeLine();
						lineLength = 0;
						return line;
					}
					// empty line
					return "";
				}
			} else if (read == Constants.NL) {
				// A LF right after a CR completes one CR LF ending, so reading goes on without
				// returning anything.
				if (sawCarriageReturn) {
					// eat NL if CR was previous byte
					sawCarriageReturn = false;
					continue;
				} else {
					if (lineLength > 0) {
						String line = decodeLine();
						lineLength = 0;
						return line;
					}
					// empty line
					return "";
				}

			} else {
				// Grows in 128-byte steps; for example, the 257th byte turns a 256-byte buffer
				// into 384 bytes.
				if (lineLength >= lineBuffer.length) {
					byte[] newb = new byte[lineBuffer.length + 128];
					System.arraycopy(lineBuffer, 0, newb, 0, lineBuffer.length);
					lineBuffer = newb;
				}
				// A data byte cancels any pending CR, so a later LF counts as a line end of its
				// own.
				sawCarriageReturn = false;
				lineBuffer[lineLength++] = (byte) read;
			}
		}

	}
}
