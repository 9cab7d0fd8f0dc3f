/*
 * Runs a connection attempt on a thread of its own and blocks the caller until the attempt is
 * connected, has failed or is cancelled. openConnection starts a ConnectTask and waits on
 * connectLock. The package-level static accessors let other classes read the closed flag and set
 * the connected flag or the failure message on an instance. close either cancels a pending
 * attempt, by marking it closed and interrupting its thread, or calls doClose once connected.
 */
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Connection2 {

	private final static Logger log= Logger.getLogger(Connection2.class);

	protected InputStream inputStream= null;

	protected OutputStream outputStream= null;

	protected String host= null;
	protected int port= -1;

	private boolean closed= false;
	private boolean connected= false;
	private String failureMessage= null;
	private final Object connectLock= new Object();
	private Thread connectThread= null;

	public Connection2() {

	}

	// ---------------------------------------------------------------------

	abstract public void connect(String hostAddress, int port, Bookmark settings) throws ConnectionException;

	// ---------------------------------------------------------------------

	public final void openConnection(String hostAddress, int port, Bookmark settings) throws ConnectionException {

		// A new thread is made on each call and the field is overwritten, so close interrupts only
		// the latest attempt.
		connectThread= new Thread(new ConnectTask(this, hostAddress, port, settings));
		connectThread.start();

		synchronized (connectLock) {
			// The loop guards against spurious wakeups. It ends only when connected, closed or a
			// failure message is set, so whoever changes one of these must notify connectLock, or
			// the caller stays blocked.
			while (!connected && !closed && failureMessage == null) {
				if (log.isDebugEnabled()) {
					log.debug("waiting for connection to finish.");
				}

				// Wait until an exception occurs or the connection is established.
				try {
					connectLock.wait();
				}
				catch (Exception e) {
					// ignore
				}

				if (log.isDebugEnabled()) {
					log.debug("done waiting.");
				}
			}

			// closed is checked before the failure message, so a cancelled attempt reports
			// "Connection closed." even if a failure was also recorded.
			if (closed) {
				throw new ConnectionException(Messages.getInstance().getMessage(192), "Connection closed.");
			}
			else if (failureMessage != null) {
				throw new ConnectionException(Messages.getInstance().getMessage(192), failureMessage);
			}

			if (log.isDebugEnabled()) {
				log.debug("connection established.");
			}
		}
	}

	// ---------------------------------------------------------------------

	public final void close() {
		if (log.isDebugEnabled()) {
			log.debug("close connection received.");
		}

		synchronized (connectLock) {
			// While not connected, close only flags the attempt, wakes the waiter and interrupts
			// the thread; doClose is not called on this path.
			if (!connected) {
				if (log.isDebugEnabled()) {
					log.debug("connection attempt still blocked. cancelling in background.");
				}

				closed= true;
				// This wakes the waiter in openConnection, which then throws because closed is
				// set.
				connectLock.notify();

				if (connectThread != null) {
					synchronized (connectThread) {
						try {
							connectThread.interrupt();
						}
						catch (Throwable t) {
							// ignore.
						}
					}
				}
				
				return;
			}
			else {
				if (log.isDebugEnabled()) {
					log.debug("connection attempt already finished.");
				}
			}
		}

		// doClose runs outside connectLock, only after the connected flag was found set.
		doClose();
	}

	// ---------------------------------------------------------------------

	abstract public void doClose();

	// ---------------------------------------------------------------------

	public OutputStream getOutputStream() {

		return outputStream;
	}

	// ---------------------------------------------------------------------

	public InputStream getInputStream() {

		return inputStream;
	}

	// ---------------------------------------------------------------------

	static boolean isClosed(Connection2 instance) {
		return instance.closed;
	}
	
	static Logger getLog() {
		return log;
	}
	
	/**
	 * Returns the message it stored, so a caller can set and use it in one expression.
	 */
	static String setFailureMessage(Connection2 instance, String message) {
		instance.failureMessage= message;
		
		return message;
	}
	
	static String getFailureMessage(Connection2 instance) {
		return instance.failureMessage;
	}
	
	static Object getConnectLock(Connection2 instance) {
		return instance.connectLock;
	}
	
	/**
	 * Returns the value it stored; connected is read under connectLock by openConnection and
	 * close.
	 */
	static boolean setConnected(Connection2 instance, boolean value) {
		instance.connected= value;
		
		return value;
	}
}
