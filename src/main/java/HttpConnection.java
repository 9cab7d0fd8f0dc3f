/*
 * Runs HTTP requests over one reusable connection, either to the target host or, when the
 * factory's proxy is a plain HTTP proxy, to that proxy. executeMethod first disposes of the body
 * left by the previous response and opens the connection if needed. It then adds stored
 * authorization headers and writes the request from a shared buffer, parses status and headers,
 * and hands the body to prepareResponseBody. A 401 or 407 only records the auth scheme, so callers
 * resend the request, as openTunnel does for CONNECT. connected, responseStream and
 * closeAfterResponse carry state between calls, so calls on one instance must not overlap.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpConnection {

	private static final Logger log = Logger.getLogger(HttpConnection.class);

	private String host;

	private int port;

	/**
	 * Replaced by the proxy factory in the constructor when the proxy is a plain HTTP proxy.
	 * Connections are always opened through this factory, and the secure flag is read from it.
	 */
	private ConnectionFactory config;

	private SecureConnection connection;

	/**
	 * False makes executeMethod open a new connection before writing. It is cleared where the
	 * connection is closed and after a non-chunked response that asks to close.
	 */
	private boolean connected = false;

	private boolean secure = false;

	private String charset = "ISO8859_1";

	public static final byte[] CRLF = { 13, 10 };

	private String user = "";

	private String password = "";

	private DigestAuth hostAuthScheme;
	
	private DigestAuth proxyAuthScheme;

	private BasicAuth hostBasicAuth;
	
	private BasicAuth proxyBasicAuth;

	/**
	 * Filled by the static block with the ASCII codes of letters, digits and '/', '-', '_', '.'
	 * and '*'.
	 */
	protected final static CharacterSet unreservedChars = new CharacterSet(256);

	private String proxyHost;
	
	private int proxyPort;

	private String proxyUser;

	private String proxyPassword;
	
	/**
	 * Reused by every request; it is cleared at the start of executeMethod and again after the
	 * flush.
	 */
	private final ByteBuilder requestBuffer = new ByteBuilder(1024);

	/**
	 * Body stream of the last prepared response; while it is set, the next executeMethod first
	 * drains it or closes the connection.
	 */
	private InputStream responseStream = null;
	
	/**
	 * True when the last response did not ask to close, so its body is drained to keep the
	 * connection; false makes the next request close the connection instead.
	 */
	private boolean closeAfterResponse = false;

	static {
		for (int i = 97; i <= 122; ++i) {
			unreservedChars.add(i);
		}

		for (int i = 65; i <= 90; ++i) {
			unreservedChars.add(i);
		}

		for (int i = 48; i <= 57; ++i) {
			unreservedChars.add(i);
		}

		unreservedChars.add(47);
		unreservedChars.add(45);
		unreservedChars.add(95);
		unreservedChars.add(46);
		unreservedChars.add(42); 
	}

	/**
	 * User name and password always come from the target bookmark. Only an HTTP proxy replaces
	 * config and fills the proxy fields, so other proxy types leave usesProxy false. A non-numeric
	 * proxy port throws NumberFormatException.
	 */
	public HttpConnection(String host, int port, ConnectionFactory config) {
		this.host = host;
		this.port = port;
		this.config = config;
		this.user = config.getServerConfig().getProperty(Bookmark.KEY_USER);
		this.password = config.getServerConfig().getProperty(Bookmark.KEY_PASSWORD);

		ConnectionFactory proxy = this.config.getProxy();
		if (proxy != null) {
			if (proxy.getServerConfig().getType().byteValue() == Bookmark.PROXY_HTTP
					.byteValue()) {
				this.config = proxy;

				this.proxyHost = this.config.getServerConfig().getProperty(
						Bookmark.KEY_HOST);
				this.proxyPort = Integer.parseInt(this.config.getServerConfig().getProperty(
								Bookmark.KEY_PORT));
				this.proxyUser = this.config.getServerConfig().getProperty(Bookmark.KEY_USER);
				this.proxyPassword = this.config.getServerConfig().getProperty(
						Bookmark.KEY_PASSWORD);
			}
		}

		// With an HTTP proxy this reads the proxy bookmark's secure flag, because config has
		// already been replaced.
		this.secure = this.config.getServerConfig().getProperty(Bookmark.KEY_SECURE).equals("1");
	}

	public boolean usesProxy() {
		return this.proxyHost != null;
	}

	public HttpRequest createRequest(String method, String path) {
		HttpRequest r = new HttpRequest(method, this);
		r.setPath(path);
		return (r);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void close() {
		if (this.connection != null) {
			this.connected = false;
			this.connection.close();
		}
	}

	public boolean isSecure() {
		return secure;
	}

	private void clearRequestBuffer() {
		this.requestBuffer.clear();
	}

	/**
	 * Closing any old connection first lets a failed write be retried on a fresh one; connected is
	 * set only after securing succeeds.
	 */
	private void openConnection(UserPrompt prompt) throws ConnectionException, IOException {
		if (this.connection != null) {
			this.connection.close();
		}

		// Open normal connection.
		this.connection = this.config.open(prompt);

		// If secure connection,
		// secure using TLS.
		if (this.secure) {
			this.connection.secure(prompt, this.host);
		}

		this.connected = true;
	}

	/**
	 * Execute HTTP method.
	 * 
	 * @param method
	 *            HTTP method.
	 * @return http response.
	 * @throws ConnectionException
	 *             Failed to read response.
	 */
	public HttpResponse executeMethod(HttpRequest method, UserPrompt prompt) throws ConnectionException {
		return executeMethod(method, false, prompt);
	}

	/**
	 * Execute HTTP method.
	 * 
	 * @param method
	 *            HTTP method.
	 * @param deferBody
	 *            Defer body reading/writing to user.
	 * @return http response.
	 * @throws ConnectionException
	 *             Failed to read response.
	 */
	public HttpResponse executeMethod(HttpRequest method, boolean deferBody, UserPrompt prompt)
			throws ConnectionException {

		// Start with an empty request buffer.
		clearRequestBuffer();

		// Set on any failure and on a 401 or 407 reply that asks to close; the finally block then
		// closes the connection.
		boolean fault = false;

		HttpResponse response = new HttpResponse(method, this);

		try {
			try {

				// The previous body has to be out of the way before a new request, or its leftover
				// bytes would be read as the next status line. A chunked body is closed and a
				// length-limited one is read to its end. Any other stream, or a previous response
				// that asked to close, drops the connection.
				if (this.responseStream != null) {
					if (log.isDebugEnabled()) {
						log.debug("previous response body found.");
					}

					// Finish prior request
					if (this.closeAfterResponse) {
						// Try to close
						if (log.isDebugEnabled()) {
							log.debug("trying to consume.");
						}
						
						if (this.responseStream instanceof ChunkedInputStream) {
							// Close chunked
							if (log.isDebugEnabled()) {
								log.debug("chunked.");
							}
							this.responseStream.close();
						} else if (this.responseStream instanceof LimitedInputStream) { 
							// Consume limited stream
							long length = ((LimitedInputStream)this.responseStream).getLength();
							if (log.isDebugEnabled()) {
								log.debug("limited length, consuming: " + length);
							}
							byte[] dump = new byte[1024];
							int nr = this.responseStream.read(dump);
							while (nr >= 0) {
								// Dump.
								nr = this.responseStream.read(dump);
							}
						} else {
							// Unknown stream, close connection...
							if (log.isDebugEnabled()) {
								log.debug("normal stream, closing.");
							}
							if (this.connection != null) {
								this.connection.close();
								this.connected = false;
							}
						}
					} else {
						// Terminate connection
						if (log.isDebugEnabled()) {
							log.debug("not trying to consume.");
						}
						if (this.connection != null) {
							this.connection.close();
							this.connected = false;
						}
					}
					
					this.responseStream = null;
				} else {
					if (log.isDebugEnabled()) {
						log.debug("no previous response body");
					}
				}
			} catch (IOException io) {
				// A failure while draining is not fatal: the connection is dropped and reopened
				// below.
				if (log.isErrorEnabled()) {
					log.errorCause("problem reading previous response.", io);
				}
				
				// Terminate connection
				if (this.connection != null) {
					this.connection.close();
					this.connected = false;
				}
			}

			if (!this.connected) {
				openConnection(prompt);
			}

			// Pre-enable basic auth for secure connections.
			if (usesProxy()) {
				// Basic auth is attached before any challenge only on secure connections with a
				// user name set, so the first request already carries it.
				if (this.proxyBasicAuth == null && isSecure()) {
					if (this.proxyUser.length() > 0) {
						this.proxyBasicAuth = new BasicAuth();
					}
				}
			} else {
				if (this.hostBasicAuth == null && isSecure()) {
					if (this.user.length() > 0) {
						this.hostBasicAuth = new BasicAuth();
					}
				}
			}

			// Add authentication hints
			if (this.hostAuthScheme != null) {
				// Digest headers take precedence over basic ones and are recomputed for each
				// request from method, path and query.
				String authHeader = this.hostAuthScheme.authorize(
						this.user, this.password, method.getMethod(),
						method.getPath(), method.getQuery());

				method.getHeaders().setHeader("Authorization", authHeader);
			} else if (this.hostBasicAuth != null) {
				String authHeader = this.hostBasicAuth.authorize(
								this.user, this.password);

				method.getHeaders().setHeader("Authorization", authHeader);
			}
			
			if (this.proxyAuthScheme != null) {
				String authHeader = this.proxyAuthScheme.authorize(
						this.proxyUser, this.proxyPassword, method.getMethod(),
						method.getPath(), method.getQuery());

				method.getHeaders().setHeader("Proxy-Authorization", authHeader);
			} else if (this.proxyBasicAuth != null) {
				String authHeader = this.proxyBasicAuth.authorize(
								this.proxyUser, this.proxyPassword);

				method.getHeaders().setHeader("Proxy-Authorization", authHeader);
			}

			// Create request.
			method.writeRequestLine(this.requestBuffer);
			// In-memory bodies (byte[], BufferedBody, ByteArrayInputStream) join the buffered
			// headers in one write; other bodies are streamed after the headers. In every branch a
			// failed first write is retried once on a newly opened connection, for example when a
			// kept connection was closed by the peer. A second failure propagates.
			method.writeHeaders(this.requestBuffer, this.charset);

			// Write request body.
			if (!method.expectsContinue()) {
				// Create raw request body.
				if (method.getBody() instanceof byte[]
						|| method.getBody() instanceof BufferedBody
						|| method.getBody() instanceof ByteArrayInputStream) {

					if (!deferBody) {
						method.writeBody(this.requestBuffer, prompt);
					}

					try {
						this.connection.getOutputStream().write(
								this.requestBuffer.getBytes(), 0,
								this.requestBuffer.length());
					} catch (IOException io) {
						if (log.isDebugEnabled()) {
							log.debugCause("first write failed(0)", io);
						}

						// Retry
						openConnection(prompt);

						// Write directly.
						this.connection.getOutputStream().write(
								this.requestBuffer.getBytes(), 0,
								this.requestBuffer.length());
					}
				} else {

					try {
						this.connection.getOutputStream().write(
								this.requestBuffer.getBytes(), 0,
								this.requestBuffer.length());
					} catch (IOException io) {
						if (log.isDebugEnabled()) {
							log.debugCause("first write failed(1)", io);
						}

						// Retry
						openConnection(prompt);

						// Write directly.
						this.connection.getOutputStream().write(
								this.requestBuffer.getBytes(), 0,
								this.requestBuffer.length());
					}

					if (!deferBody) {
						// Stream to connection.
						method.writeBody(this.connection.getOutputStream(), prompt);
					}
				}
			} else {
				// Write direct,
				// defer body to after expect/continue.
				try {
					this.connection.getOutputStream().write(
							this.requestBuffer.getBytes(), 0, this.requestBuffer.length());
				} catch (IOException io) {
					if (log.isDebugEnabled()) {
						log.debugCause("first write failed(2)", io);
					}

					// Retry
					openConnection(prompt);
					// Write directly.
					this.connection.getOutputStream().write(
							this.requestBuffer.getBytes(), 0, this.requestBuffer.length());
				}
			}

			// Process response headers.
			if (log.isDebugEnabled()) {
				log.debug("about to flush");
			}
			// The request has to be fully sent before the status line is awaited.
			this.connection.getOutputStream().flush();
			if (log.isDebugEnabled()) {
				log.debug("flushed.");
			}

			// Clear the buffer.
			this.requestBuffer.clear();

			// With deferBody the response comes back unparsed and without a body stream. Sending
			// the body, reading the reply and calling prepareResponseBody are left to the caller.
			if (!deferBody) {
				try {
					// Read status line.
					response.parseStatusLine(this.connection.getInputStream(),
							this.charset);
					response.parseHeaders(this.connection.getInputStream(),
							this.charset);
				} catch (IOException e) {
					throw new ConnectionException("", e, true);
				}

				// Get user credentials for site authorisation.
				if (response.getStatusCode() == 401) {
					// A 401 is not retried here. The chosen scheme is stored and the response
					// returned, so the caller's next executeMethod carries the Authorization
					// header.
					if (this.user == null || this.password == null
							|| this.user.length() == 0) {
						throw new ConnectionException(
								Messages.getInstance().get(192),
								"Auth required, but no credentials given!");
					}

					String preferred = "digest";
					String fallback = "basic";

					String candidate = null;
					String fallbackCandidate = null;

					// Scan for preferred challenge.
					for (int i = 0; i < 50; ++i) {

						// Up to 50 challenges are read; the last digest one wins, otherwise the
						// last basic one. With Basic realm="a" followed by Digest realm="b", the
						// Digest value is parsed and digest auth is used.
						String authChallenge = response.getHeaders().getHeaderValue(
								"www-authenticate", i);
						if (authChallenge == null) {
							break;
						}
						String lowerChallenge = authChallenge.toLowerCase();
						if (lowerChallenge.startsWith(preferred)) {
							candidate = authChallenge;
						} else if (lowerChallenge.startsWith(fallback)) {
							fallbackCandidate = authChallenge;
						}
					}

					if (candidate == null && fallbackCandidate == null) {
						throw new ConnectionException(
								Messages.getInstance().get(192),
								"No supported authentication method found!");
					}

					if (candidate != null) {
						this.hostAuthScheme = new DigestAuth();
						this.hostAuthScheme.parseChallenge(candidate);
					} else {
						this.hostBasicAuth = new BasicAuth();
					}

					// Drop the connection if the server closes it,
					// otherwise prepare the response body.
					if (response.shouldClose()) {
						fault = true;
					} else {
						prepareResponseBody(response);
					}

					return response;
				}

				// Get user credentials for proxy authorisation.
				if (response.getStatusCode() == 407) {
					// Same choice as for 401, but using the proxy credentials and
					// Proxy-Authenticate headers, stored in the proxy schemes for the next
					// request.
					if (this.proxyUser == null || this.proxyPassword == null
							|| this.proxyUser.length() == 0) {
						throw new ConnectionException(
								Messages.getInstance().get(192),
								"Proxy auth required, but no credentials given!");
					}

					String preferred = "digest";
					String fallback = "basic";

					String candidate = null;
					String fallbackCandidate = null;

					// Scan for preferred challenge.
					for (int i = 0; i < 50; ++i) {
						String authChallenge = response.getHeaders().getHeaderValue("proxy-authenticate", i);

						if (authChallenge == null) {
							break;
						}
						String lowerChallenge = authChallenge.toLowerCase();
						if (lowerChallenge.startsWith(preferred)) {
							candidate = authChallenge;
						} else if (lowerChallenge.startsWith(fallback)) {
							fallbackCandidate = authChallenge;
						}
					}

					if (candidate == null && fallbackCandidate == null) {
						throw new ConnectionException(
								Messages.getInstance().get(192),
								"No supported authentication method found!");
					}

					if (candidate != null) {
						this.proxyAuthScheme = new DigestAuth();
						this.proxyAuthScheme.parseChallenge(
										candidate);
					} else {
						this.proxyBasicAuth = new BasicAuth();
					}

					// Drop the connection if the server closes it,
					// otherwise prepare the response body.
					if (response.shouldClose()) {
						fault = true;
					} else {
						prepareResponseBody(response);
					}

					return response;
				}

				// A 408 makes the code read a second status line and header block from the same
				// stream, replacing the first.
				if (response.getStatusCode() == 408) {
					if (log.isDebugEnabled()) {
						log.debug("408 received, read again: " + !deferBody);
					}

					if (!deferBody) {
						// Read status line.
						response.parseStatusLine(this.connection.getInputStream(), this.charset);
						response.parseHeaders(this.connection.getInputStream(), this.charset);
					}
				}

				// Make sure method supports continue.
				// If not, close conn and expect retry.
				if (method.expectsContinue()) {

					// Any status other than 100 fails the request, and the fault path closes the
					// connection. After a 100, the final status and headers parsed below overwrite
					// it.
					if (response.getStatusCode() != 100) {
						throw new ConnectionException(Messages.getInstance().get(192),
										"Expect/Continue failed: " + method.getMethod());
					} else {
						// Send body, if still exists.
						if (!deferBody) {
							method.writeBody(this.connection.getOutputStream(), prompt);
						}
						this.connection.getOutputStream().flush();

						if (!deferBody) {
							// Read status line.
							response.parseStatusLine(this.connection.getInputStream(), this.charset);
							response.parseHeaders(this.connection.getInputStream(), this.charset);
						}
					}

				}
				
				// Read body in specified way.
				prepareResponseBody(response);
			}

		} catch (IOException io) {
			// Each handler logs, sets fault and wraps the cause. Even the ConnectionExceptions
			// thrown above, including the one for an unreadable status line, reach the caller as
			// the cause of a Method failed exception.
			log.errorCause("method err: " + method.getMethod(), io);
			fault = true;
			throw new ConnectionException(Messages.getInstance().get(192), "Method failed: "
					+ method.getMethod(), io);
		} catch (ConnectionException e) {
			log.errorCause("method err: " + method.getMethod(), e);
			fault = true;
			throw new ConnectionException(Messages.getInstance().get(192), "Method failed: "
					+ method.getMethod(), e);
		} catch (Exception t) {
			log.errorCause("method err: " + method.getMethod(), t);
			fault = true;
			throw new ConnectionException(Messages.getInstance().get(192), "Method failed: "
					+ method.getMethod(), t);
		} finally {
			// The 401 and 407 returns pass through here too, so a response that asked to close
			// still has its connection closed.
			if (fault) {
				// Terminate connection
				if (this.connection != null) {
					this.connection.close();
					this.responseStream = null;
				}
				this.connected = false;
			}
		}

		return response;
	}

	/**
	 * Chooses how the body is framed and records the stream so the next request can drain it.
	 * Precedence runs from Transfer-Encoding equal to chunked (case-sensitive), to Content-Length,
	 * to statuses and methods without a body. Anything else gets the raw connection stream with no
	 * limit.
	 */
	public void prepareResponseBody(HttpResponse response) throws IOException,
			ConnectionException {

		// Read message-body in default way.
		// if header transfer-...chunked -> use chunked reader.
		boolean chunked = response.getHeaders().hasHeader("Transfer-Encoding")
				&& response.getHeaders().getHeader("Transfer-Encoding")
						.equals("chunked");

		// Whether the connection ends with this response.
		boolean headOnly = response.shouldClose();

		if (chunked) {
			response.setInputStream(new ChunkedInputStream(this.connection.getInputStream(),
					null));
		} else {

			long length = -1;
			if (response.getHeaders().hasHeader("content-length")) {
				// A non-numeric value throws NumberFormatException, which executeMethod turns into
				// a failure that closes the connection.
				length = Long.parseLong(response.getHeaders().getHeader("content-length"));
			}

			// HTTP 1.1, 4.4 Message length.
			if (length >= 0) {
				response.setInputStream(new LimitedInputStream(this.connection.getInputStream(),
						length, true, headOnly));
			} else if (response.getStatusCode() == 204 || response.getStatusCode() == 304
					|| (response.getStatusCode() < 200)
					|| response.getRequest().getMethod()
							.equalsIgnoreCase("head")) {
				// Reached only without Content-Length: 204, 304, any status below 200 and every
				// HEAD reply get a zero-length stream.
				response.setInputStream(new LimitedInputStream(this.connection.getInputStream(),
						0L, true, headOnly));
			} else {
				// Other... close after read, obviously.
				response.setInputStream(this.connection.getInputStream());
			}

			// Method of getting length triggers the close of the
			// connection, if needed (see code above).
			if (headOnly) {
				// Only this non-chunked branch clears connected. After a chunked reply that asks
				// to close, closeAfterResponse is false, which still makes the next request drop
				// the connection.
				this.connected = false;
			}
		}

		// Process gzip encoded content.
		if (response.getHeaders().hasHeader("Content-Encoding")
				&& response.getHeaders().getHeader("Content-Encoding").toLowerCase().indexOf("gzip")!= -1) {
			if (log.isDebugEnabled()) {
				log.debug("gzip response");
			}
			// The gzip stream wraps the stream chosen above, and this wrapper is what the next
			// request drains or closes on.
			response.setInputStream(SettingsStore.app.createGzipStream(response.getInputStream()));
		}

		// Signal need-for-drain on next request.
		this.closeAfterResponse = !headOnly;
		
		// Mark as requiring drain.
		this.responseStream = response.getInputStream();
	}

	/**
	 * Sends CONNECT through the proxy described by factory and returns the proxy's connection once
	 * a 2xx arrives. For targetHost "Srv" and port 22, both the Host header and the authority are
	 * "srv:22".
	 */
	public static SecureConnection openTunnel(ConnectionFactory factory,
			String targetHost, int port, UserPrompt prompt) throws ConnectionException {

		Bookmark server = factory.getServerConfig();
		// Built from factory itself, so if that factory has an HTTP proxy of its own, the request
		// goes through that one.
		HttpConnection proxy = new HttpConnection(
			server.getProperty(Bookmark.KEY_HOST),
			Integer.parseInt(server.getProperty(Bookmark.KEY_PORT)),
			factory);

		HttpRequest request = new HttpRequest("CONNECT",
				proxy);
		String host = targetHost.toLowerCase();
		String tunHost = host + ":";
		tunHost = tunHost + port;

		// Attempt twice.
		request.getHeaders().addHeader("Host", tunHost);
		request.setAuthority(tunHost);

		HttpResponse response = null;
		try {
			response = proxy.executeMethod(request, prompt);
		} catch (ConnectionException e) {
			// Retry once
			response = proxy.executeMethod(request, prompt);
		}
		int code = response.getStatusCode();
		// After a 401 or 407, the previous call has stored the auth scheme, so one resend carries
		// credentials. A second challenge ends in the exception below.
		if (code == 401 || code == 407) {
			// Retry.
			response = proxy.executeMethod(request, prompt);
			code = response.getStatusCode();
		}

		if (code >= 200 && code < 300) {
			return proxy.connection;
		}

		throw new ConnectionException(Messages.getInstance()
				.get(192),
				"Failed to open HTTPS proxy tunnel. " + response.getStatusText());

	}
}
