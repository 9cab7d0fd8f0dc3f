/**
 * Server chain.
 */
public class ServerChain {

	private static final Logger log = Logger
			.getLogger(ServerChain.class);

	/**
	 * Stored as passed, not copied, so later changes to the array are seen by validate.
	 */
	private final Bookmark[] chain;

	/**
	 * Construct server chain.
	 * 
	 * @param chain
	 *            Array of servers to chain.
	 *            At least contain one server,
	 *            one of supported server types.
	 */
	public ServerChain(Bookmark[] chain) {
		this.chain = chain;
	}

	/**
	 * Returns normally only when every rule in validateChain holds; the first broken rule throws.
	 */
	public void validate() throws ConnectionException {
		ServerChain.validateChain(this.chain);
	}

	/**
	 * Rules, in order: the chain is not empty; every entry but the last is a proxy type, with at
	 * most one PROXY_HTTP; and the last entry passes isServerType. A PROXY_HTTP also requires a
	 * WebDAV end server whose KEY_SECURE is not "1". A single-entry chain skips the proxy loop.
	 * For example, [PROXY_SOCKS5, TYPE_SFTP] passes, while [TYPE_FTP, TYPE_SFTP] fails with
	 * "Invalid server at 0 [0..1]".
	 */
	private static void validateChain(Bookmark[] chain) throws ConnectionException {
		if (chain.length == 0) {
			throw new ConnectionException(Messages.getInstance()
					.get(192), "Invalid empty chain");
		}

		if (log.isDebugEnabled()) {
			for (int i = 0; i < chain.length; ++i) {
				log.debug("chain: " + i + " "
						+ Bookmark.typeName(chain[i].getType()));
			}
		}

		int httpProxyCount = 0;

		// Make sure every server before the last one is a proxy,
		// with at most one pure HTTP proxy.
		for (int i = 0; i < chain.length - 1; ++i) {
			if (!isProxyType(chain[i])) {
				throw new ConnectionException(
						Messages.getInstance().get(192),
						"Invalid server at " + i
								+ " [0.." + (chain.length - 1) + "]");
			}

			if (chain[i].getType().byteValue() == Bookmark.PROXY_HTTP
					.byteValue()) {
				++httpProxyCount;
			}

			// Checked inside the loop, so the error is raised at the second HTTP proxy found.
			if (httpProxyCount > 1) {
				throw new ConnectionException(
						Messages.getInstance().get(192),
						"Only one pure HTTP proxy allowed directly before "
								+ "WEBDAV server.");
			}
		}

		if (!ServerChain.isServerType(chain[chain.length - 1])) {
			throw new ConnectionException(Messages.getInstance()
					.get(192), "Last server in chain has to be file server.");
		}

		if (httpProxyCount == 1) {
			if (chain[chain.length - 1].getType()
					.byteValue() != Bookmark.TYPE_WEBDAV
					.byteValue()) {
				throw new ConnectionException(
						Messages.getInstance().get(192),
						"Pure HTTP proxy has to be placed directly before "
								+ "WebDAV file server.  Consider the use of a HTTPS proxy.");

			}

			if (chain[chain.length - 1]
					.getProperty(Bookmark.KEY_SECURE).equals("1")) {

				throw new ConnectionException(
						Messages.getInstance().get(192),
						"The target host is configured to use SSL/TLS encryption, "
								+ "but that is not possible with a pure HTTP proxy.  Use HTTPS proxy instead.");
			}
		}
	}

	/**
	 * TYPE_SSH_GATE counts as a proxy and is not a server type, so it may appear only before the
	 * last entry.
	 */
	private static boolean isProxyType(Bookmark server) {
		byte type = server.getType().byteValue();
		return type == Bookmark.PROXY_HTTP.byteValue()
				|| type == Bookmark.PROXY_HTTPS.byteValue()
				|| type == Bookmark.PROXY_SOCKS4A.byteValue()
				|| type == Bookmark.PROXY_SOCKS5.byteValue()
				|| type == Bookmark.TYPE_SSH_GATE.byteValue();
	}

	/**
	 * Types accepted at the end of a chain: file servers, plus SSH terminal, VNC and Telnet.
	 */
	private static boolean isServerType(Bookmark server) {
		byte type = server.getType().byteValue();
		return type == Bookmark.TYPE_FTP.byteValue()
				|| type == Bookmark.TYPE_SMB.byteValue()
				|| type == Bookmark.TYPE_SFTP.byteValue()
				|| type == Bookmark.TYPE_WEBDAV.byteValue()
				|| type == Bookmark.TYPE_SSH_TERMINAL.byteValue()
				|| type == Bookmark.TYPE_VNC.byteValue()
				|| type == Bookmark.TYPE_TELNET.byteValue()
				|| type == Bookmark.TYPE_MOBILE.byteValue();
	}
}
