import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketStreamConnection extends Connection2 {

	private static final Logger log5 = Logger.getLogger(SocketStreamConnection.class);

	/**
	 * Passed as the timeouts argument of Connector.open, which asks the connection to raise
	 * timeout exceptions.
	 */
	private static boolean timeouts = true;

	private int rxFlags = Connector.READ;

	private int txFlags = Connector.READ;

	private int rxBufferSize = 5 * 1024;

	private int txBufferSize = 5 * 1024;

	private int retryCount = 0;

	private SocketConnection socketConnection = null;

	/**
	 * Cleared on each connect and set by the first doClose, so later doClose calls return at once.
	 */
	private boolean closed;

	
	public void connect(String zhost, int proto, Bookmark s) throws ConnectionException {
		closed = false;

		// For example, "deviceside=true;" with quotes becomes deviceside=true; after the quotes
		// are stripped, then ;deviceside=true; once the semicolon is added, and finally
		// ;deviceside=true once the trailing semicolon is cut.
		String urlParams = (String) SettingsStore.getValue("_28");

		if (urlParams != null) {
			urlParams = urlParams.trim();
		} else {
			urlParams = "";
		}

		// The host is lowercased before it goes into the URL and into error messages.
		String host = zhost.toLowerCase();

		// trim quotes
		if (urlParams.length() > 0 && urlParams.startsWith("\"")) {
			urlParams = urlParams.substring(1);
		}
		if (urlParams.length() > 1 && urlParams.endsWith("\"")) {
			urlParams = urlParams.substring(0, urlParams.length() - 1);
		}
		if (urlParams.length() > 0 && !urlParams.startsWith(";")) {
			urlParams = ";" + urlParams;
		}

		if (urlParams.endsWith(";") && urlParams.length() > 1) {
			urlParams = urlParams.substring(0, urlParams.length() - 1);
		}

		// With no configured parameters, the readToken result is appended. Any Throwable from it
		// is ignored, and the parameters then stay empty.
		if (urlParams.length() == 0) {
			// try to discover
			try {
				urlParams += SettingsStore.app.readToken();
			} catch (Throwable stderr) {
			}
		} else {
			if (log5.isDebugEnabled()) {
				log5.debug("custom connection parameter: " + urlParams);
			}
		}

		String fullhost = "socket://" + host + ":" + proto;
		if (urlParams.length() > 0) {
			fullhost += urlParams;
		}

		if (log5.isDebugEnabled()) {
			log5.debug("attempting to open socket: " + fullhost);
		}

		try {

			// A result that is not a SocketConnection fails the cast and is handled by the
			// Throwable branch.
			socketConnection = (SocketConnection) Connector.open(fullhost, Connector.READ_WRITE, timeouts);

			if (socketConnection == null) {
				throw new IOException("Connector returned null socket for unknown reason.");
			}

			// Device side opens data streams and other platforms plain streams; both are checked
			// for null below.
			if (ByteUtil.isDeviceSide()) {
				inputStream = socketConnection.openDataInputStream();
				outputStream = socketConnection.openDataOutputStream();

			} else {
				inputStream = socketConnection.openInputStream();
				outputStream = socketConnection.openOutputStream();
			}
			if (inputStream == null) {
				throw new IOException("Could not obtain inputstream.");
			}

			if (outputStream == null) {
				throw new IOException("Could not obtain outputstream.");
			}

			if (ByteUtil.isDeviceSide()) {
				// wrap the streams and pause briefly before use
				boolean on = urlParams != null && urlParams.indexOf("mds-public") >= 0;

				// The output stream is always wrapped on device side, but the input stream only
				// when "mds-public" appears in the parameters.
				outputStream = new ReportingOutputStream(outputStream, on, proto);

				if (on) {
					inputStream = new ReportingInputStream(inputStream, proto, on);
				}
				try {
					// Any exception during the pause is ignored.
					Thread.sleep(300);
				} catch (Exception e) {
				}
			}

			if (log5.isDebugEnabled()) {
				log5.debug("socket open.");
			}

		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from Connector.open is reported as an invalid host:port
			// address.
			throw new ConnectionException(Messages.getInstance().getString(192),
					"Invalid host address: " + host + ":" + proto, e);

		}

		catch (ConnectionNotFoundException cnfe) {
			// Caught ahead of IOException because ConnectionNotFoundException is a subclass of it.
			throw new ConnectionException(Messages.getInstance().getString(176),

			cnfe);

		} catch (IOException e) {
			// The two handlers throw a more specific ConnectionException when they recognize the
			// failure; otherwise the generic message 178 below is thrown.
			handleOpenFailure(e, host, proto, s, urlParams);

			handleConnectFailure(e, host, proto, s);

			throw new ConnectionException(Messages.getInstance().getString(178),

			e);

		} catch (SecurityException se) {
			throw new ConnectionException(Messages.getInstance().getString(177),

			se);

		} catch (Throwable t) {
			t.printStackTrace();

			handleOpenFailure(t, host, proto, s, urlParams);

			handleConnectFailure(t, host, proto, s);

			throw new ConnectionException(Messages.getInstance().getString(178),

			t);
		}
	}

	/**
	 * Acts only on device side and returns normally when nothing matches. With "mds-public", an
	 * IOException goes to ByteUtil.checkSocketError, and any IOException that raises becomes
	 * message 192. Otherwise the failure is classed by the parameters and by the message text.
	 */
	private void handleOpenFailure(Throwable e, String host, int proto, Bookmark s, String urlParams)
			throws ConnectionException {
		if (ByteUtil.isDeviceSide()) {
			boolean on = urlParams != null && urlParams.indexOf("mds-public") >= 0;

			if (on && e instanceof IOException) {
				try {
					ByteUtil.checkSocketError((IOException) e, proto);

				} catch (IOException ex) {
					throw new ConnectionException(Messages.getInstance().getString(192),

					ex);
				}
			}

			String message = e.getMessage();
			// detectWifi needs "interface=wifi" and deviceSideTcp needs it absent, so at most one
			// of them holds; both also require that "mds-public" is absent.
			boolean detectWifi = on == false && urlParams != null && urlParams.indexOf("interface=wifi") >= 0
					&& message != null && message.toLowerCase().indexOf("tunnel failed") >= 0;

			boolean deviceSideTcp = on == false && urlParams != null && urlParams.indexOf("interface=wifi") < 0
					&& urlParams.indexOf("deviceside=true") >= 0 && message != null
					&& message.toLowerCase().indexOf("tunnel failed") >= 0;

			// The exception is matched by its class-name suffix rather than by its type, together
			// with the message text.
			boolean tryReSubmit = e.getClass().getName().endsWith("SocketBaseIOException") && message != null
					&& message.toLowerCase().indexOf("could not connect to") >= 0;

			if (detectWifi) {
				throw new ConnectionException(Messages.getInstance().getString(192),

				"WIFI connection attempt failed. You may have to enable your WIFI settings.", e);

			} else if (deviceSideTcp) {
				throw new ConnectionException(Messages.getInstance().getString(192),

				"Direct-TCP connection failed. It is possible that your APN is not properly configured.", e);

			} else if (tryReSubmit) {
				throw new ConnectionException(Messages.getInstance().getString(192),

				" Check your networking setup and target host. ", e);

			}
		}
	}

	/**
	 * Throws message 178 for exceptions whose class name contains "FutureException". It throws
	 * message 192 when the message passes both text checks below, where "-14" must appear after
	 * the first character. Otherwise it returns normally.
	 */
	private void handleConnectFailure(Throwable t, String host, int proto, Bookmark s) throws ConnectionException {
		String message = t.getMessage();
		if (t.getClass().getName().indexOf("FutureException") >= 0) {
			throw new ConnectionException(Messages.getInstance().getString(178),

			"This looks like a Symbian platform bug. You may have to grant this application proper permissions via the program manager.",
					t);
		} else if (message != null && message.toLowerCase().indexOf("synbian") >= 0 && message.indexOf("-14") > 0) {
			throw new ConnectionException(Messages.getInstance().getString(192),

			"Access denied by operating system (Symbian error -14). This can happen when using two network adapters at the same time or when two programs attempt to use the same network adapter.");

		}
	}

	
	/**
	 * The input, output and socket are closed in that order. A failure in one close is logged and
	 * does not stop the later closes.
	 */
	public void doClose() {
		if (closed) {
			return;
		}
		closed = true;

		if (log5.isDebugEnabled()) {
			log5.debug("closing streams.");
		}

		try {
			if (inputStream != null) {
				inputStream.close();
			}

		} catch (Throwable t) {
			log5.errorCause("failed to close inputstream", t);
		}

		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Throwable t) {
			log5.errorCause("failed to close outputstream", t);
		}

		// On device side it pauses one second between closing the streams and closing the socket.
		if (ByteUtil.isDeviceSide()) {
			try {
				Thread.sleep(1000);
			} catch (Exception ignoreSocketException) {
			}
		}
		if (log5.isDebugEnabled()) {
			log5.debug("closing stream connection.");
		}

		try {
			if (socketConnection != null) {
				socketConnection.close();
			}
		} catch (Throwable t) {
			log5.errorCause("failed to close streamconnection", t);
		}

	}

}
