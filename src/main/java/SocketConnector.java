/**
 * Opens direct socket connections; proxies are not supported.
 */
public class SocketConnector extends ConnectionFactory {
	private static Logger log = Logger.getLogger(SocketConnector.loggerClass == null ? (SocketConnector.loggerClass = SocketConnector.class) : SocketConnector.loggerClass);
	private SecureConnection socket = null;
	static Class loggerClass;

	public SocketConnector(Bookmark b) {
		super(null, b);
	}

	public SocketConnector(ConnectionFactory parent, Bookmark b) {
		super(parent, b);
	}

	/**
	 * Open socket. Notice, that custom_port accepts a custom port
	 * to replace the ssh_port value during login.
	 *
	 * @param      customPort     replaces the default port if >= 0.
	 * @param      prompt         user prompt context object
	 */
	public SecureConnection openSocket(int customPort, UserPrompt prompt)
	throws ConnectionException {
		// A negative custom port takes the port from the bookmark, which must parse as an integer.
		int port = 0;
		if(customPort < 0) {
			port = Integer.parseInt(getBookmark().getProperty(Bookmark.KEY_PORT));
		} else {
		    port = customPort;
		    if(log.isDebugEnabled()) {
		        log.debug("custom port: " + port);
		    }
		}

		// Only direct connections work; with a parent factory this always throws.
		if(getParent() == null) {
			if(log.isDebugEnabled()) {
				log.debug("direct socket");
			}

			try {
				socket = new SecureConnection(getBookmark());
				socket.open(getBookmark().getProperty(Bookmark.KEY_HOST),
					port, prompt);
				return socket;
			} finally {
				// The field is cleared even on success, so closeSocket has nothing to close once
				// openSocket returns.
				socket = null;
			}
		} else {
			throw new ConnectionException(Messages.getInstance().getString(192), 
				"Proxy not supported!");
		}
	}

	/**
	 * Close socket connection if open.
	 */
	public void closeSocket() {
		// Reads the field once into a local, so it is checked and used as the same object.
		SecureConnection socket = this.socket;
		if(socket != null) {
			Connection2 connector = socket.getConnector();
			if(connector != null) {
				try {
					connector.close();
				} catch(Throwable t) {
					// Checks the error level but logs at debug level.
					if(log.isErrorEnabled()) {
						log.debug("problem closing socket.");
					}
				} 
			}
		}
	}

    /**
     * A missing class turns into NoClassDefFoundError, which fails class initialisation.
     */
    static Class classForName(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
