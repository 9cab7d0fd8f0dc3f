/*
 * Wraps another InputStream and forwards each call. read, available, close, reset and skip count
 * their calls and, with reporting on, pass an IOException to ByteUtil.reportError with the stored
 * code before rethrowing it; mark and markSupported are forwarded without counting.
 */
import java.io.IOException;
import java.io.InputStream;

public class ReportingInputStream extends InputStream {
	private int errorCode;
	private InputStream stream;
	/**
	 * Each counted call increments this before delegating, so only the first five can report: the
	 * fifth brings it to 0, which still passes the <= 0 test, and the sixth reaches 1. Exceptions
	 * are rethrown either way.
	 */
	private int callCount = -5;
	private boolean reportErrors = false;

	public ReportingInputStream(InputStream wrap, int error, boolean report) {
		stream = wrap;
		errorCode = error;
		this.reportErrors = report;
	}

	public int read() throws IOException {
		try {
			callCount++;
			return stream.read();
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

	public int available() throws IOException {
		try {
			callCount++;
			return stream.available();
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

	public void close() throws IOException {
		try {
			callCount++;
			stream.close();
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

	public synchronized void mark(int readlimit) {
		stream.mark(readlimit);
	}

	public boolean markSupported() {
		return stream.markSupported();
	}

	public int read(byte[] b) throws IOException {
		try {
			callCount++;
			return stream.read(b);
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		try {
			callCount++;
			return stream.read(b, off, len);
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

	public synchronized void reset() throws IOException {
		try {
			callCount++;
			stream.reset();
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

	public long skip(long n) throws IOException {
		try {
			callCount++;
			return stream.skip(n);
		} catch (IOException iox) {
			if (this.callCount <= 0 && reportErrors) {
				ByteUtil.reportError(iox, errorCode);
			}
			throw iox;
		}
	}

}
