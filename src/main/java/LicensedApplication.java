/*
 * Abstract application base that ties screen selection, password-based log encryption and license
 * checking to the static SettingsStore. Screen changes go through start2, register, setScreen and
 * refresh, which re-post themselves onto the event thread and then choose between a default
 * screen, a session view's screen and a locked screen. checkPassword drives tryPassword.
 * tryPassword derives keys from the password and the stored salt "_30", tests them against the
 * check data in "_27" and attaches crypters to the logs. License blobs are split into signed data
 * and a signature, verified against an embedded RSA public key, and stored under "_42".
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public abstract class LicensedApplication implements Application {

	private HostEntry licenseRef;
	private Screen defaultDocument = null;
	private SessionView licenseData;
	private boolean licensed = false;
	private boolean documentLocked = false;
	private String licensee = null;
	private Screen licensedDocument;
	/**
	 * Cancelled in shutdown; a java.util.Timer cannot schedule tasks again after cancel, so
	 * getTimer callers must not use it past shutdown.
	 */
	private volatile Timer timer = new Timer();
	private LicenseListener licenseListener;
	private Encryptor settings;
	private boolean ready;
	private boolean expired;
	private StorageProvider handler = null;
	public static boolean[] flag = null;
	/**
	 * A one-element array serves as both the flag value and the monitor, so setWaitFlag and
	 * awaitWaitFlag synchronize on the same object.
	 */
	private final boolean[] waitFlag = new boolean[] { false };

	// boolean
	public boolean isDemo() {
		return false;
	}

	// boolean
	public boolean isUsable() {
		return true;
	}

	// void
	// (bitmap, string, boolean)
	public void renderBitmap(Bitmap img, String busyString, boolean arg02) {

	}

	// void
	// (long, object)
	public void waitTimeout(long l, Object lock) {
		// The caller need not hold the lock, because this method takes its monitor before waiting.
		// It returns after l milliseconds, on a notify, or on interruption; with l = 0,
		// Object.wait waits until notified. Any Throwable, including an InterruptedException, is
		// swallowed.
		synchronized (lock) {
			try {
				lock.wait(l);
			} catch (Throwable t) {
				// ignore
			}
		}
	}

	// boolean
	public boolean needsRestart() {
		return false;
	}

	// void
	public void onInit() {
	}

	// boolean
	public boolean isActive2() {
		return true;
	}

	// void
	public void onBegin() {
	}

	// void
	public void onEnd() {
	}

	// void
	public void onCancel() {
	}

	// string
	public String readToken() throws OperationException {
		return "";
	}

	// void
	public void flush() {
	}

	// void
	// (boolean)
	public void setWaitFlag(boolean arg01) {
		// Does nothing before SettingsStore.init has run, since getBoolean below reads from the
		// loaded store.
		if (!SettingsStore.isInitialized()) {
			return;
		}
		// Acts only when the requested value differs from the current one; repeated calls with the
		// same value do nothing.
		boolean update = waitFlag[0] != arg01;
		if (update) {
			// Setting "_54" is stored as an Integer, and only 1 counts as enabled. When it is off,
			// the flag is held at false, so awaitWaitFlag never blocks.
			if (SettingsStore.getBoolean("_54")) {
				synchronized (waitFlag) {
					waitFlag[0] = arg01;
					// Clearing the flag wakes every thread parked in awaitWaitFlag; setting it
					// wakes no one.
					if (!arg01) {
						waitFlag.notifyAll();
					}
				}
			} else {
				waitFlag[0] = false;
			}
		}
	}

	// void
	public void awaitWaitFlag() {
		synchronized (waitFlag) {
			// Blocks only if the flag is set on entry, and returns after the first wake-up from
			// setWaitFlag(false); exceptions from wait are ignored.
			if (waitFlag[0]) {
				try {
					waitFlag.wait();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	// void
	// (string)
	public abstract void showMessage(String arg0);

	// string
	public abstract String getProductName();

	// long[]
    public abstract long[] getSizes();

	// void
	// (string)
	public void setLabel(String s) {
		licensee = s;
	}

	// boolean
	public boolean isLocked() {
		return false;
	}

	// string[]
	public abstract String[] getFeatures();

	// boolean
	public boolean supportsSftp() {
		// Compares each advertised feature name with ServiceType.nameOf(SFTP); a null feature
		// array gives false.
		String[] f = getFeatures();
		if (f != null) {
			for (int i = 0; i < f.length; i++) {
				if (f[i].equals(ServiceType.nameOf(ServiceType.SFTP))) {
					return true;
				}
			}
		}
		return false;
	}

	// boolean
	public boolean supportsFileTransfer() {
		// True if any feature matches the SCP or FTP service name; SFTP alone does not count here.
		String[] f = getFeatures();
		if (f != null) {
			for (int i = 0; i < f.length; i++) {
				if (f[i].equals(ServiceType.nameOf(ServiceType.SCP))) {
					return true;
				}
				if (f[i].equals(ServiceType.nameOf(ServiceType.FTP))) {
					return true;
				}
			}
		}
		return false;
	}

	// string
	public String getAboutText() {
		// The line labelled "Version:" is filled from getLocale(), followed by the license text
		// from getLicenseText and two fixed vendor lines.
		StringBuffer buf = new StringBuffer();
		buf.append(getProductName());
		buf.append("\n");
		buf.append("Version: ");
		buf.append(getLocale());
		buf.append("\n");
		buf.append(getLicenseText());
		buf.append("\n\u00A9 Example Vendor");
		buf.append("\nwww.vendor.example");
		return buf.toString();
	}

	// connection
	// (hostprofile)
	public abstract Connection createConnection(HostProfile arg0);

	// void
	public void reset() {
		// Resets the Encryptor, fills a fresh 32-byte array with its random output, stores it
		// under "_52" and flushes the store so the new bytes persist.
		byte[] key = new byte[32];
		getConfig().reset();
		getConfig().fillRandom(key);
		SettingsStore.putBytes("_52", key);
		SettingsStore.getStore().flush();
	}

	// void
	public void restoreKeyBytes() {
		// A missing or empty "_52" leaves the Encryptor's key unchanged; otherwise the stored
		// bytes become its key.
		byte[] b = (byte[]) (byte[]) SettingsStore.getValue("_52");
		if (b == null) {
			b = new byte[0];
		}
		if (b.length == 0) {
			return;
		}
		getConfig().setKey(b);
	}

	// inputstream
	// (inputstream)
	public abstract InputStream wrapInput(InputStream arg0);

	// void
	public void shutdown() {
		// Teardown order: clear the device UI, cancel the timer, stop all services, then drop the
		// session key; setKeyBytes(null) zeroes the old key array before discarding it.
		clearUi();
		timer.cancel();
		Service.stopAll();
		SettingsStore.setKeyBytes((byte[]) null);
	}

	// crypter
	// (byte[])
	public Crypter createReader(byte[] arg0) {
		// Every call returns a new KeyedCrypter over the given bytes; the log and password-check
		// code uses one per key.
		return new KeyedCrypter(arg0);
	}

	// timer
	public Timer getTimer() {
		return timer;
	}

	// void
	// (licenselistener)
	public void setListener(LicenseListener l) {
		licenseListener = l;
	}

	// licenselistener
	public LicenseListener getListener() {
		return licenseListener;
	}

	// void
	// (boolean)
	public void setReady(boolean b) {
		ready = b;
	}

	// encryptor
	public Encryptor getConfig() {
		// Creates the SecureRandomGenerator lazily on first use and reuses it afterwards; there is
		// no synchronization around the creation.
		if (settings == null) {
			settings = new SecureRandomGenerator();
		}
		return settings;
	}

	// storageprovider
	public StorageProvider getStorage() {
		return handler;
	}

	// void
	// (storageprovider)
	public void setStorage(StorageProvider h) {
		handler = h;
	}

	// datastore
	public abstract DataStore getPrimaryLog();

	// datastore
	public abstract DataStore getSecondaryLog();

	// datastore
	public abstract DataStore getErrorLog();

	// service
	// (servicetype)
	public abstract Service lookupService(ServiceType arg0) throws OperationException;

	// boolean
	public boolean isActive() {
		// Returns the flag written by setEnabled, which installLicense sets to true after a
		// license verifies.
		return expired;
	}

	// string
	public String getLicenseText() {
		// licensee is set through setLabel; while it is null, the text is the trial message.
		return licensee == null ? "Trial license." : "Licensed to: " + licensee;
	}

	// string
	public abstract String getLocale();

	// void
	// (boolean)
	public void setEnabled(boolean b) {
		expired = b;
	}

	// void
	public void clearUi() {
		Device.clear();
	}

	// screen
	public Screen getCurrentScreen() {
		return defaultDocument;
	}

	// screen
	public Screen getRootScreen() {
		// Priority order: a locked screen from setScreen first, then the registered session view's
		// screen (null if the view is null), then the default screen.
		if (documentLocked) {
			return licensedDocument;
		}
		if (licensed) {
			return licenseData == null ? null : licenseData.getScreen();
		}
		return defaultDocument;
	}

	// void
	public void start2() {
		// Off the event thread it posts a StartTask and returns. On it, it undoes register: it
		// detaches the listener and handler from the default screen, forgets the view and shows
		// the default screen.
		if (!Device.current().isOnEdt()) {
			Device.current().runOnEdt(new StartTask(this));
			return;
		}
		if (!licensed) {
			return;
		}
		licensed = false;
		defaultDocument.setListener((ScreenListener) null);
		defaultDocument.setHandler((ScreenListener) null);
		licenseData = null;
		showScreen(defaultDocument);
	}

	// void
	// (string)
	public abstract void setLicenseText(String arg0);

	// sessionview
	public SessionView getLicenseData() {
		return licenseData;
	}

	// boolean
	public boolean isReady() {
		return licensed;
	}

	// void
	// (hostprofile, sessionview)
	public void register(HostProfile arg0, SessionView arg1) {
		// The host entry is recorded on every call, even when already registered, but a second
		// view is ignored while licensed is true. The view's screen is shown only if no locked
		// screen is active.
		if (!Device.current().isOnEdt()) {
			Device.current()
					.runOnEdt(new RegisterTask(this, arg0, arg1));
			return;
		}
		licenseRef = (HostEntry) arg0;
		if (licensed) {
			return;
		}
		licensed = true;
		licenseData = arg1;
		if (!documentLocked) {
			showScreen(licenseData.getScreen());
		}
	}

	// void
	// (screen)
	public void setScreen(Screen s) {
		// Only the first locked screen takes effect; later calls are ignored until refresh unlocks
		// it.
		if (!Device.current().isOnEdt()) {
			Device.current().runOnEdt(
					new SetScreenTask(this, s));
			return;
		}
		if (documentLocked) {
			return;
		}
		licensedDocument = s;
		documentLocked = true;
		showScreen(s);
	}

	// void
	public void refresh() {
		// Unlocks and falls back to the view's screen if registered, otherwise to the default
		// screen if one exists; it does nothing when not locked.
		if (!Device.current().isOnEdt()) {
			Device.current().runOnEdt(new RefreshTask(this));
			return;
		}
		if (!documentLocked) {
			return;
		}
		documentLocked = false;
		licensedDocument = null;
		if (licensed) {
			showScreen(licenseData.getScreen());
		} else {
			if (defaultDocument != null) {
				showScreen(defaultDocument);
			}
		}
	}

	// void
	// (screen)
	public void pushScreen(Screen s) {
		// Must already run on the event thread, unlike the methods above, which re-post
		// themselves. A null screen keeps the previous default. A non-null screen is stored as the
		// default but shown only when neither registered nor locked, so it appears later through
		// start2 or refresh.
		if (!Device.current().isOnEdt()) {
			throw new RuntimeException("not on edt!");
		}
		if (s != null) {
			defaultDocument = s;
		}
		if (!licensed && !documentLocked) {
			showScreen(s);
		}
	}

	// void
	// (screen)
	private void showScreen(Screen s) {
		if (s == null) {
			return;
		}
		s.display();
	}

	// void
	// (string)
	public void connect(String password) throws OperationException {
		// Derives the strong key from the password and the salt "_30", makes it the session key
		// and writes fresh check data into "_27" before saving. It then gives both the error log
		// and the primary log crypters built from that key. Any failure is reported as an
		// OperationException carrying message 192.
		try {
			byte[] key = deriveStrongKey(password,
					(byte[]) (byte[]) SettingsStore.getValue("_30"));
			SettingsStore.setKeyBytes(key);
			SettingsStore.putBytes("_27", buildPasscheck(key));
			SettingsStore.getStore().save();
			SettingsStore.app.getErrorLog().setCrypter(
					SettingsStore.app.createReader(key));
			SettingsStore.app.getPrimaryLog().setCrypter(
					SettingsStore.app.createReader(key));
		} catch (Exception e) {
			e.printStackTrace();
			throw new OperationException(Messages.getInstance().get(192),
					"encryption failed!");
		}
	}

	// string
	// (int)
	public abstract String promptPassword(int arg0) throws OperationException;

	// boolean
	// (string, byte[])
	private boolean tryPassword(String arg0, byte[] arg1) throws OperationException {
		// Tries the 100-iteration key first. On success it loads any unloaded logs with that key,
		// then calls connect, which rewrites "_27" under the strong key. From then on the first
		// attempt fails, and the catch block's strong key is the one that matches. An exception
		// from connect also lands in the catch block.
		byte[] encrypted = (byte[]) (byte[]) SettingsStore
				.getValue("_27");
		if (encrypted == null) {
			throw new OperationException(Messages.getInstance().get(192),
					"No pass set!");
		}
		byte[] key = deriveKey(arg0, arg1);
		Crypter reader = SettingsStore.app.createReader(key);
		Crypter strongerReader = null;
		boolean isValid = false;
		try {
			// fails with an exception if the key does not match the stored check data
			reader.unpad(reader.decrypt(
					encrypted, 0, encrypted.length));
			DataStore elog = SettingsStore.app.getErrorLog();
			if (!elog.isLoaded()) {
				elog.setCrypter(SettingsStore.app
						.createReader(key));
				elog.load();
			}
			DataStore plog = SettingsStore.app.getPrimaryLog();
			if (!plog.isLoaded()) {
				plog.setCrypter(SettingsStore.app
						.createReader(key));
				plog.load();
			}
			connect(arg0);
			isValid = true;
		} catch (Exception e) {
			// Fallback: the 500-iteration key; if it decrypts the check data, it only becomes the
			// session key, and the logs are not loaded here.
			key = deriveStrongKey(arg0, arg1);
			strongerReader = SettingsStore.app.createReader(key);
			try {
				strongerReader.unpad(strongerReader
						.decrypt(encrypted, 0, encrypted.length));
				SettingsStore.setKeyBytes(key);
				isValid = true;
			} catch (Exception e2) {

			}
		}
		return isValid;
	}

	// boolean
	protected boolean checkPassword() throws OperationException {
		// On first run "_27" is created from an empty password, so the initial empty-string
		// attempt in the loop succeeds without prompting.
		byte[] salt = (byte[]) (byte[]) SettingsStore.getValue("_30");
		if ((byte[]) (byte[]) SettingsStore.getValue("_27") == null) {
			SettingsStore.putBytes("_27",
					buildPasscheck(deriveStrongKey("", salt)));
			SettingsStore.getStore().save();
		}
		int attempt = 0;
		String pw = "";
		// Each failed attempt prompts again with an increasing counter (0, 1, 2, ...). A null
		// reply shuts the application down and reports failure.
		while (!tryPassword(pw, salt)) {
			pw = promptPassword(attempt++);
			if (pw == null) {
				SettingsStore.app.shutdown();
				return false;
			}
		}
		// The confirmation message appears only for a non-empty password; the silent
		// empty-password path shows nothing.
		boolean isNewPass = pw != null && !pw.equals("");
		if (isNewPass) {
			showMessage("Password accepted!");
		}
		return true;
	}

	// byte[]
	// (byte[])
	private final byte[] buildPasscheck(byte[] key) throws OperationException {
		// The plaintext is the first 56 bytes of toString(), zero-filled when shorter; for
		// example, a 40-byte string leaves 16 zero bytes. It is padded and then encrypted.
		// tryPassword only checks that decryption and unpadding succeed and never compares the
		// plaintext.
		byte[] input = new byte[56];
		byte[] source = toString().getBytes();
		System.arraycopy(source, 0, input, 0,
				Math.min(input.length, source.length));
		Crypter writer = SettingsStore.app.createReader(key);
		byte[] encrypted = writer.pad(input, 0, input.length);
		try {
			byte[] encrypted2 = writer.encrypt(encrypted, 0,
					encrypted.length);
			return encrypted2;
		} catch (Exception e) {
			throw new OperationException(Messages.getInstance().get(192),
					"Failed to generate passcheckdata!", e);
		}
	}

	// void
	// (byte[])
	private void wipe(byte[] k) {
		// Zeroes the array in place, so every holder of the same reference sees zeros.
		for (int i = 0; i < k.length; i++) {
			k[i] = (byte) 0;
		}
	}

	// byte[]
	// (string, byte[])
	private byte[] deriveKey(String passwd, byte[] salt) {
		// Converts the password with PbeKeyGen.toBytes and runs 100 iterations over the salt with
		// generate(32). deriveStrongKey differs only in using 500 iterations and generate(256).
		// The password bytes are wiped once the key is produced.
		char[] password = passwd.toCharArray();
		byte[] bytes = null;
		bytes = PbeKeyGen.toBytes(password);
		PbeKeyGen generator = new PbeKeyGen();
		generator.init(bytes, salt, 100);
		byte[] digest = ((KeyBytes) generator.generate(32)).getBytes();
		wipe(bytes);
		return digest;
	}

	private byte[] deriveStrongKey(String passwd, byte[] salt) {
		char[] password = passwd.toCharArray();
		byte[] bytes = null;
		bytes = PbeKeyGen.toBytes(password);
		PbeKeyGen generator = new PbeKeyGen();
		generator.init(bytes, salt, 500);
		byte[] digest = ((KeyBytes) generator.generate(256)).getBytes();
		wipe(bytes);
		return digest;
	}

	// boolean
	// (byte[])
	public boolean sendPacket(byte[] rawLicense) throws IOException {
		// Blobs shorter than 30 bytes are rejected before any parsing.
		if(rawLicense.length < 30) {
			return false;
		}
		
		// The long at offset 16 must equal one of the values from getSizes(); otherwise the blob
		// is rejected before any signature work.
		long testNum = ByteUtil.readLong(rawLicense, 16);
		boolean isEncLevel = false;
		long[] sizes = SettingsStore.app.getSizes();
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i] == testNum) {
				isEncLevel = true;
			}
		}
		if(!isEncLevel) {
			return false;
		}
		
		// The verification key is parsed by RsaKey.fromBlob from the embedded Base64 blob.
		RsaKey publicKey = RsaKey
				.fromBlob(ByteUtil.decodeBase64("AAAAB3NzaC1yc2EAAAABIwAAAIEA4eT+nLj9wj7MH4iZq82R3qePYNTGBxnpwU4024INx7aZhRhjPlRy+mymSlpFryt2VwzOCr8SPAIiIn0Uyyv4ycAEB0kNsD0M2D/LZ9mpET8agTmpJMpNCVNP1bjv+dJXVWh/A1ZpuWjX6WLQmwpDNNoYb66C+Wl/e8y1JLyeDW8="));
		// The int at offset 0 is the length of the signed section, which starts at offset 0 and so
		// includes that int. For example, a 200-byte blob with len 120 gives data as bytes 0..119
		// and the signature as bytes 120..199. A negative or too-large len makes the array
		// allocation or copy throw.
		int len = ByteUtil.readInt(rawLicense, 0);
		byte[] license = new byte[rawLicense.length - len];
		byte[] data = new byte[len];
		System.arraycopy(rawLicense, 0, data, 0, data.length);
		System.arraycopy(rawLicense, data.length, license, 0,
				license.length);
		boolean isValid = RsaKey.verify(data, RsaKey.parseSignature(license),
				publicKey);
		if (isValid) {
			// The blacklist hook is consulted only after the signature has verified.
			if (isBlacklisted(data)) {
				isValid = false;
			}
		}
		return isValid;
	}

	// void
	// (byte[])
	public final void writeBytes(byte[] rawLicense) {
		// Splits out the signed section with the same length prefix as sendPacket, and builds a
		// crypter from its bytes after offset 24.
		int len = ByteUtil.readInt(rawLicense, 0);
		byte[] licenseData = new byte[len];
		System.arraycopy(rawLicense, 0, licenseData, 0, licenseData.length);
		SettingsStore.app.createReader(ByteUtil.subArray(
				licenseData, 24, licenseData.length - 24));
	}

	// servicefactory
	// (servicetype)
	public abstract ServiceFactory createFactory(ServiceType arg0) throws OperationException;

	// int
	// ()
	public int checkLicense() {
		// "_42" defaults to an empty array, giving -1 (no license). The result is -2 when
		// verification fails or throws, and -3 when the license verified and writeBytes ran.
		byte[] rawLicense = (byte[]) (byte[]) SettingsStore.getValue("_42");
		if (rawLicense.length == 0) {
			return -1;
		}

		try {
			if (!sendPacket(rawLicense)) {
				return -2;
			} else {
				writeBytes(rawLicense);
				return -3;
			}
		} catch (Exception e) {
			return-2;
		}

	}

	// boolean
	// (byte[])
	private final boolean isBlacklisted(byte[] licenseData) {
		return false;
	}

	// void
	// (byte[])
	public final void installLicense(byte[] license)
			throws IOException, OperationException {
		// Nothing is stored unless the blob verifies. On success it is saved under "_42", the
		// application is enabled and writeBytes runs; otherwise message 75 is raised.
		if (SettingsStore.app.sendPacket(license)) {
			SettingsStore.putBytes("_42", license);
			SettingsStore.getStore().save();
			SettingsStore.app.setEnabled(true);
			SettingsStore.app.writeBytes(license);
		} else {
			throw new OperationException(Messages.getInstance().get(75));
		}
	}

}
