/*
 * Adapts a TlsProtocolHandler to the OutputStream API: bulk writes, flush and close go straight to
 * the handler, and single bytes go through one reused one-byte array.
 */
import java.io.IOException;
import java.io.OutputStream;

class ByteSinkStream extends OutputStream {
	private byte[] buf1 = new byte[1];
	private TlsProtocolHandler sink;
	
	ByteSinkStream(TlsProtocolHandler sink) {
		this.sink = sink;
	}

	public void write(byte[] b, int i, int j) throws IOException {
		sink.write(b, i, j);
	}

	/**
	 * The same one-element array is reused on every call, so writing a byte allocates nothing.
	 */
	public void write(int k) throws IOException {
		buf1[0] = (byte)k;
		write(buf1, 0, 1);
	}

	public void close() throws IOException {
		sink.close();
	}

	public void flush() throws IOException {
		sink.flush();
	}
}
