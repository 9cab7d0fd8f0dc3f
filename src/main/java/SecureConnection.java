/*
 * Wraps a socket connection from the application's connector, can upgrade it to TLS in place, and
 * decides whether to trust a server certificate from the hostname, an in-memory acceptance cache,
 * a persistent certificate store and user prompts. The expected order is constructor, open
 * (allowed once, registers the instance), optionally secure (swaps in TLS streams), then close
 * (releases everything, unregisters). verifyServerCertificate prompts through promptHandler, which
 * is set only while secure runs. The id counter and registry are static and guarded by the static
 * lock array.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class SecureConnection implements Connection {
	
	/**
	 * In-memory map from target hostname to certificate bytes the user accepted despite a name
	 * mismatch; shared by all instances and read by isAcceptedCertificate.
	 */
	private static Hashtable certificateCache = new Hashtable(10);
	/**
	 * Persistent certificate store, null until loadCertificates fetches and connects it on first
	 * use.
	 */
	private static AddressBookFile certificateStore = null;
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;

	private Connection2 connector = null;
	/**
	 * Plain streams saved by secure before TLS streams replace inputStream and outputStream, so
	 * close can still close them.
	 */
	private InputStream rawInput = null;
	private OutputStream rawOutput = null;
	private TlsProtocolHandler tlsHandler = null;

	private static ObjectList connectionRegistry = new ObjectList();
	private boolean secure = false;

	private static int nextId = 0;
	/**
	 * Unique per instance, taken from nextId under lock; equals and hashCode depend only on it.
	 */
	private final int connectionId; 

	private static int[] lock = new int[1];
	
	/**
	 * Volatile so a close on another thread is seen by the setup checks in open, secure and
	 * isConnecting.
	 */
	protected volatile boolean closed = false;

	private boolean setupFailed = false;

	private static Logger logger = Logger.getLogger(SecureConnection.class);
	
	
	private Bookmark parameters = null;


	/**
	 * Set at the start of open and never cleared, so an instance can be opened once, even if that
	 * open failed.
	 */
	protected boolean opened = false;
	protected String host = null;
	protected int port = -1;

	private UserPrompt promptHandler = null;
	private final String secureFailureMessage = "Failed to secure/clear connection: ";
	
	
	public SecureConnection(Bookmark parameters) {
		// Synchronizing on lock keeps two constructors from taking the same id.
		synchronized(lock) {
			this.parameters=parameters;
			connectionId = nextId++;
			if (logger.isTraceEnabled()) {
				logger.trace("init socket id: " + connectionId);
			}
		}
	}


	public String getHost() {
		return host;
	}

	
	public int getPort() {
		return port;
	}
	
	public void open(String host, int port, UserPrompt ui) throws ConnectionException {
		if(opened) {
			throw new RuntimeException("connection already open or failed previously.");
		}
		opened = true;
		this.host = host;
		this.port = port;
		// When setting _60 is true the user is asked before any network access: No aborts, Never
		// ask clears and saves the setting so later opens skip the question, and any other answer
		// continues.
		if(SettingsStore.getBoolean("_60") == true) {
			String action = ui.askChoice("Notice", "You are about to open a TCP/IP network connection.  Depending on your phone setup and data plan this might increase your phone bill.  Accept?", new String[]{"Yes", "No", "Never ask"}, -1);
			if(action.equals("No")) {
				throw new ConnectionException(Messages.getInstance().get(192), "Connection not allowed by user.");
			} else if(action.equals("Never ask")) {
				SettingsStore.putBoolean("_60", false);
				SettingsStore.getStore().save();
			}
		}
		connector = SettingsStore.app.createConnection(ui);
		connector.openConnection(host, port, parameters);
		synchronized (this) {
			// If close ran while openConnection was blocking, the connector is closed again and
			// open fails before the streams are fetched or the instance is registered.
			if(this.closed == true) {
				this.disconnect();
				throw new ConnectionException(Messages.getInstance().get(192), "Connection closed during setup");
			}
		}
		inputStream = connector.getInputStream();
		outputStream = connector.getOutputStream();
		
		// Registered only after both streams are obtained; close is the one path that unregisters.
		register(this);
	}
	
	public Connection2 getConnector() {
		return connector;
	}

	/**
	 * True while the socket is being opened: open was called but no streams are there yet.
	 */
	public boolean isConnecting() {
		return opened && !closed && inputStream == null;
	}

	/**
	 * The file system of the bookmark this connection was made for, or null if there is none.
	 */
	public AbstractFileSystem getFileSystem() {
		try {
			return SettingsStore.app.lookupService(parameters);
		} catch (ConnectionException e) {
			logger.errorCause("no file system for connection", e);
			return null;
		}
	}
	
	protected static void register(SecureConnection conn) {
		synchronized (lock) {
			if (!connectionRegistry.contains(conn)) {
				connectionRegistry.add(conn);
				if (logger.isDebugEnabled()) {
					logger.debug("connection id registered (open): "
							+ conn.connectionId);
				}
			}
		}
	}

	
	public synchronized void close() {
		// Repeated calls return at once; being synchronized, close does not interleave with
		// disconnect, the stream getters or secure's closed check.
		if (closed) {
			return;
		}
		if(closed == false && logger.isDebugEnabled()) {
			logger.debug("closing socket id: " + connectionId);
			logger.debug(getHost()+":"+getPort());
		}
		closed = true;
		if(connector != null) {
			connector.close();
		}
		// Each of the three closes below is wrapped on its own, so one failure is logged and the
		// others still run.
		try {
			if (rawInput != null) {
				rawInput.close();
			}
		} catch (Throwable t) {
			logger.errorCause("failed to close rawInputReference", t);
		}
		try {
			if (rawOutput != null) {
				rawOutput.close();
			}
		} catch (Throwable t) {
			logger.errorCause("failed to close rawOutputReference", t);
		}
		try {
			if (tlsHandler != null) {
				tlsHandler.close();
			}
		} catch (Throwable t) {
			logger.errorCause("failed to close TLS protocol handler", t);
		}
		unregister(this);
	}

	public synchronized void disconnect() {
		// Only closes the connector: closed stays false, the saved streams and TLS handler stay
		// open and the instance stays registered, unlike close.
		if(connector != null) {
			try {
				connector.close();
			} catch (Throwable t) {}
		}
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		if (outputStream == null) {
			throw new IOException("not connected");
		}
		return outputStream;
	}

	
	public synchronized InputStream getInputStream() throws IOException {
		if (inputStream == null) {
			throw new IOException("not connected");
		}
		return inputStream;
	}
	
	
	
	public static SecureConnection[] getAllConnections() {
		synchronized(lock) {
			// The registry is copied under lock so callers can iterate the array while other
			// threads register or unregister.
			SecureConnection[] entries=new SecureConnection[connectionRegistry.getSize()];
			connectionRegistry.toArray(entries);
			return entries;
		}
	}

	public static void disconnectAll() {
		// Works on a snapshot, so connections registered afterwards are untouched; a failing
		// disconnect is logged and the loop goes on.
		SecureConnection[] entries = getAllConnections();
		for(int i=0;i<entries.length;i++) {
			try {
				entries[i].disconnect();
			} catch (Throwable t) {
				logger.errorCause("disconnect failed ", t);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("forced disconnect count: "+entries.length);
		}
	}


	
	
	
	/**
	 * inserts tls encryption/decryption into the input/output streams and
	 * verifies the server certificate.
	 */
	public void secure(final UserPrompt ui, final String hostname)
			throws IOException {
		if(closed) {
			throw new IOException("connection has already been closed");
		}
		if (inputStream == null || outputStream == null) {
			throw new IOException("not connected");
		}
		if(secure) {
			throw new IOException("connection already secure");
		}
		
		try {
			if(logger.isDebugEnabled()) {
				logger.debug("attempting to secure connection");
			}
			
			rawInput = inputStream;
			rawOutput = outputStream;
			// Made available to verifyServerCertificate while the handshake runs; the finally
			// block clears it again.
			promptHandler = ui;
			// create protocol handler and perform tls handshake and key exchange
			tlsHandler = new TlsProtocolHandler(inputStream, outputStream, hostname);
			tlsHandler.connect(this);
			if(logger.isDebugEnabled()) {
				logger.debug("tls connection established");
			}

			// update the streams with the tls session
			inputStream = tlsHandler.getInputStream();
			outputStream = tlsHandler.getOutputStream();

			if(inputStream == null) {
				throw new IOException("Could not obtain tlsinputstream.");
			}
			if(outputStream == null) {
				throw new IOException("Could not obtain tlsoutputstream.");
			}
			
			//allow for the case that the connection was closed during setup.
			synchronized (this) {
				if(closed == true) {
					this.close();
				}
			}
			secure = true;
		} catch(IOException e) {
			// Any failure marks setup as failed; an IOException is rethrown unchanged, anything
			// else is wrapped, so a message m becomes "Failed to secure/clear connection: m".
			setupFailed = true;
			logger.errorCause(secureFailureMessage, e);
			throw e;
		} catch(Throwable t) {
			setupFailed = true;
			logger.errorCause(secureFailureMessage, t);
			throw new IOException(secureFailureMessage + t.getMessage());
		} finally {
			// A failed secure leaves the instance closed, and since open refuses a second call, a
			// new instance is needed to retry.
			promptHandler = null;
			if(setupFailed == true) {
				this.close();
			}
		}
	}
	
	
	private static void unregister(SecureConnection conn) {
		synchronized(lock) {
			if(conn == null) {
				if(logger.isDebugEnabled()) {
					logger.debug("not removing null connection");
				}
				return;
			}
			if(!connectionRegistry.contains(conn)) {
				if(logger.isDebugEnabled()) {
					logger.debug("given connection not registered");
				}
				return;
			}
			connectionRegistry.removeElement(conn);
			if (logger.isDebugEnabled()) {
				logger.debug("connection id deregistered (closed): " + conn.connectionId);				
			}
		}
	}
	
	
	
	public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Equal only for the same class and connectionId; ids come from an incrementing counter,
        // so distinct instances differ unless it wraps.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SecureConnection other = (SecureConnection) obj;
        if (this.connectionId != other.connectionId) {
            return false;
        }
        return true;
	}
	
	
	 public int hashCode() {
	        int hash = 7;
	        // Depends only on connectionId, matching equals; id 3 gives 23 * 7 + 3 = 164.
	        hash = 23 * hash + this.connectionId;
	        return hash;
	 }
	
	 /**
	  * verifies the validity of the given certificate.
	  * 
	  * @param certificates
	  *            the server's certificate chain.
	  * @param namedTarget
	  *            the hostname the connection was made to.
	  * @return true if the certificate is valid.
	  */
	 public boolean verifyServerCertificate(Certificate[] certificates, final String namedTarget) {
		 // Checking runs only when setting _29 is 1; any other value accepts every chain unseen.
		 final int verify = SettingsStore.getInteger("_29").intValue();
		 if(verify != 1) {
			 if(logger.isDebugEnabled()) {logger.debug("cert. verif. disabled");}
			 return true;
		 }
		 try {
			 if (certificates == null || certificates.length==0) {
				logger.warn("no certificates available");
				throw new IOException("No certificate found!");
			}
			// Null entries are only logged; a null leaf fails in the summary below and ends in
			// false.
			for (int i = 0; i < certificates.length; i++) {
				if(certificates[i] == null) {
					logger.warn("null certificate at pos: "+i);
				}
			}
			 StringBuffer rawCertBuilder = new StringBuffer();
			 rawCertBuilder.append(Messages.getInstance().get(170));
			 rawCertBuilder.append("\n");
			 // Only the leaf certificate at index 0 is examined here.
			 rawCertBuilder.append(getCertificateSummary(certificates[0]));
			 if(logger.isDebugEnabled()) {logger.debug("cert count: "+certificates.length);}
			 if(logger.isDebugEnabled()) {logger.debug("cert: "+certificates[0].getSubject().toString());}
			 byte[] rawCert = certificates[0].getEncoded();
			// getCommonName throws when the subject has no CN=, which the catch turns into false.
			String commonName = getCommonName(certificates[0]);
			//if the domain names match, save and return true w/o prompting.
			if ((commonName.equalsIgnoreCase(namedTarget))
					|| isAcceptedCertificate(namedTarget, rawCert)) {
				// SUCCESS - the certificate matches the target or was
				// accepted before.
			} else {
				// Wildcard match compares lower-cased suffixes: CN *.b.c gives .b.c, so host a.b.c
				// and also x.a.b.c match, while b.c does not.
				String lhost = namedTarget.toLowerCase();
				String lcert = commonName.toLowerCase();
				boolean wilddomainCheck = (lcert.startsWith("*.") && lhost.endsWith(lcert.substring(1)));
				if(!wilddomainCheck) {
					if(logger.isWarnEnabled()) {
						logger.warn("domain-target mismatch: " + commonName + "|"
								+ namedTarget);
					}
					// On Ok the leaf bytes are cached for this host, so a later check for the same
					// host and certificate passes without asking; Cancel throws and ends in false.
					if (promptHandler.askChoice("Query", "Certificate domain and target don't match.  Continue? \n" + getCertificateSummary(certificates[0]), new String[] {"Ok", "Cancel" }, -1).equals("Ok")) {
						//cache the certificate to allow one time access.
						cacheCertificate(namedTarget, rawCert);
						// SUCCESS - the name does not match but the user chooses
						// to proceed.
					} else {
						// FAIL - a name mismatch, and the user chose not to proceed
						throw new ConnectionException(
								Messages.getInstance().get(230));
					}
				}
			}
			
			 //check old certs for a match
			 byte[] jsseCert = rawCert;
			 // A name match also reaches this store scan, and if nothing there matches the user is
			 // still asked below.
			 byte[] cachedCert = null;
			 
			// Any stored certificate whose digest equals the leaf's is accepted, whatever name it
			// is stored under; names with no bytes are removed during the scan.
			String[] certificateNames = getCertificateNames();
			if(certificateNames != null) {
				for(int i=0;i<certificateNames.length;i++) {
					cachedCert = getCertificateBytes(certificateNames [i]);
					if(cachedCert == null) {
						logger.warn("no such cert, removing entry: "+certificateNames[i]);
						removeCertificate(certificateNames[i]);
					} else {
						if(digestsMatch(jsseCert,0,jsseCert.length,cachedCert,0,cachedCert.length)) {
							if(logger.isDebugEnabled()) {logger.debug("matching certificate: "+certificateNames[i]);}
							return true;
						}
					}
				}
			}
			//selectable save option
			String selectedButton = promptHandler.askChoice(
					"", rawCertBuilder.toString(), new String[] {
							Messages.getInstance().get(30),
							Messages.getInstance().get(27) }, -1);
			// Choice 30 both stores the leaf under its CN and accepts; any other choice rejects
			// without storing.
			if(selectedButton.equals(Messages.getInstance().get(30))) {
				storeCertificate(certificates[0]);		
			}
			if (selectedButton.equals(Messages.getInstance().get(30))) {
				return true;
			} else {
				return false;
			}
		} catch(Throwable t) {
			// Every failure, including the Cancel exception above and store errors, is logged and
			// reported as false, never thrown.
			logger.errorCause("problem validating certificate ", t);
			return false;
		}
	}
	
	private static boolean isAcceptedCertificate(final String namedTarget,
			byte[] sentCert) throws IOException {
		final byte[] cachedCert = (byte[])certificateCache.get(namedTarget);
		if (cachedCert == null) {
			return false;
		} else {
			if (digestsMatch(cachedCert, 0, cachedCert.length, sentCert, 0,
					sentCert.length) == true) {
				if(logger.isDebugEnabled()) {
					logger.debug("previously accepted cert.");
				}
				return true;
			}
		}
		return false;
	}


	private static void cacheCertificate(final String namedTarget,
			final byte[] certBytes) {
		// Null bytes remove the host's entry instead of storing null.
		if(certBytes == null) {
			certificateCache.remove(namedTarget);
		} else {
			certificateCache.put(namedTarget, certBytes);
		}
	}
	
	
	private static boolean digestsMatch(byte[] a, int aoff, int alen, byte[] b, int boff, int blen) throws IOException {
		// One ByteBuffer instance digests a, then b, each finished with doFinal into an array
		// sized by getLength, and the two outputs are compared.
		ByteBuffer sha = new ByteBuffer(1);
		byte[] shaA = new byte[sha.getLength()];
		byte[] shaB = new byte[sha.getLength()];
		sha.update(a, aoff, alen);
		sha.doFinal(shaA, 0);
		sha.update(b, boff, blen);
		sha.doFinal(shaB, 0);
		return ByteUtil.areEqual(shaA, shaB);
	}
	
	
	public static String describeCertificateByName(final String name) {
		try {
			Certificate certificate = loadCertificate(name);
			if(certificate == null)  {
				logger.warn("no such cert: "+name);
				return "";
			}
			return getCertificateSummary(certificate);
		} catch(Exception e) {
			logger.errorCause("failed to display certificate: "+name, e);
			return "";
		}
	}	

	public static final void loadCertificates() throws ConnectionException {
		// The first call fetches and connects the store; later calls return at once.
		if (certificateStore != null) {
			return;
		}
		certificateStore=SettingsStore.app.getCertificateStore();
		certificateStore.connect();
		if (logger.isDebugEnabled()) {
			logger.debug("certificates loaded");
		}
	}

	public static final Certificate loadCertificate(final String dName)
			throws ConnectionException {
		loadCertificates();
		try {
			byte[] data=(byte[]) certificateStore.getValue(dName);
			if(data==null) {
				return null;
			}
			return Certificate.getInstance(Asn1Object2.fromByteArray(data));
		} catch (Exception e) {
			throw new ConnectionException(Messages
					.getInstance().get(192),
					"failed to load certificate", e);
		}
	}
	
	public static final byte[] getCertificateBytes(final String dName) throws ConnectionException{
		loadCertificates();
		return (byte[]) certificateStore.getValue(dName);
	}
	
	public static final String[] getCertificateNames() throws ConnectionException{
		loadCertificates();
		return certificateStore.getKeys();
	}
	
	
	public static final void removeCertificate(final String dName) throws ConnectionException {
		try{
			loadCertificates();
			certificateStore.putValue(dName,null);
			certificateStore.update();
		} catch (Exception e) {
			throw new ConnectionException(
					Messages.getInstance().get(
							192), "failed to remove certificate: "
							+ dName, e);
		}
	}
	
	
	private static final String getCommonName(final Certificate certificate)
			throws ConnectionException {
		Object obj;
		int first = -1, last = 0;
		String dName = certificate.getTbsCertificate().getSubject().toString();
		first = dName.indexOf("CN=");
		if (first < 0) {
			throw new ConnectionException(
					Messages.getInstance().get(
							192), "Failed to get CN from " + dName);
		}
		first += 3;
		// Scans for the first space, comma or newline after CN=; CN=host.a, O=x stops at the comma
		// (index 9) and yields host.a, and a value containing a space is cut at it.
		for (int i = first; i < dName.length(); i++) {
			last = i;
			if (dName.charAt(i) == ' ' || dName.charAt(i) == ',' || dName.charAt(i) == '\n') {
				break;
			}
		}
		// With no terminator before the end, last is moved past the final character so substring
		// keeps it: O=x, CN=abc has first 8, the loop stops at 10, last becomes 11 and abc is
		// returned.
		if (last == dName.length() - 1)
			last++;
		if (last < 0) {
			throw new ConnectionException(
					Messages.getInstance().get(
							192), "Failed to get CN from " + dName);
		}
		String domain = dName.substring(first, last);
		if(logger.isDebugEnabled()) {
			logger.debug("CN: "+domain);
		}
		return domain;
	}

	
	public static final void storeCertificate(final Certificate certificate) throws ConnectionException{
		loadCertificates();
		try{
			String dName = getCommonName(certificate);
			// Stored under the CN, so a later certificate with the same CN replaces this entry;
			// saving goes through schedule rather than update.
			certificateStore.putValue(dName,certificate.getEncoded());
			certificateStore.schedule();
		} catch (Exception e) {
			throw new ConnectionException(Messages
					.getInstance().get(192),
					"failed to store certificate", e);
		}
	}


	/**
	 * produces a summary of the given certificate.
	 */
	public static final String getCertificateSummary(Certificate certificate) {
		ByteUtil byteUtil = new ByteUtil();
		StringBuffer readableCertificate = new StringBuffer();
		String sign = null;
		// Maps four signature algorithm OIDs to names; any other leaves sign null, and the
		// Algorithm heading is then followed by no name.
		if(certificate.getSignatureAlgorithm().getObjectId().getId().equals("1.2.840.113549.1.1.2")) {
			sign = "md2WithRSAEncryption";
		} else if(certificate.getSignatureAlgorithm().getObjectId().getId().equals("1.2.840.113549.1.1.4")) {
			sign = "md5WithRSAEncryption";
		} else if(certificate.getSignatureAlgorithm().getObjectId().getId().equals("1.2.840.113549.1.1.5")) {
			sign = "sha-1WithRSAEncryption";
		} else if(certificate.getSignatureAlgorithm().getObjectId().getId().equals("1.2.840.10040.4.3")) {
			sign = "id-dsa-with-sha1";
		}
		if(logger.isDebugEnabled()) {
			logger.debug("signature algorithm: "+sign);
		} 
		try {
			readableCertificate.append(byteUtil.getFingerprints(certificate.getEncoded()));
		}catch(Exception e) {
			logger.errorCause("failed to get fingerprints!", e);
		}
		

		readableCertificate.append("Version\n");
		readableCertificate.append(certificate.getVersion());
		readableCertificate.append("\n");
		readableCertificate.append("Issuer\n");
		readableCertificate.append(certificate.getIssuer());
		readableCertificate.append("\n");
		readableCertificate.append("Begin\n");
		readableCertificate.append(certificate.getStartDate().getTime());
		readableCertificate.append("\n");
		readableCertificate.append("End\n");
		readableCertificate.append(certificate.getEndDate().getTime());
		readableCertificate.append("\n");
		readableCertificate.append("Subject\n");
		readableCertificate.append(certificate.getSubject());		
		readableCertificate.append("\n");
		readableCertificate.append("Algorithm");
		if(sign != null) {
			readableCertificate.append("\n");
			readableCertificate.append(sign);
		}
		readableCertificate.append("\n");
		

		return readableCertificate.toString();
	}

}
