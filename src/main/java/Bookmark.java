/*
 * Represents a saved connection bookmark as a table of string properties keyed by one-byte
 * constants, and keeps a static in-memory address book of all stored bookmarks. Each bookmark is
 * filled with type-dependent defaults, edited through setProperty, and turned into an encrypted
 * byte record by encode, which decode reads back. load pulls every record from the shared
 * address-book store into four name-keyed tables: proxies, SSH gates, groups and the rest. find,
 * getByType, save, removeByName and renameServer work on those tables and write changes back to
 * the store, so load has to run before any of them. The class also serves as a list row, using the
 * data object as its icon.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Bookmark implements ListItem {

	private String label;
	private boolean dirty;
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String identifier) {
		this.label = identifier;
	}
		
	public Object getData() {
		return data;
	}
	
	public void setData(Object object) {
		this.data = object;
	}
	
	/**
	 * Returns overrideData when it is non-null, otherwise data; the list-row methods below read
	 * the row value and icon through this.
	 */
	public Object resolveData() {
		return overrideData == null ? data : overrideData;
	}
	
	public boolean isSaved() {
		// Only the exact string "1" counts as saved; "0", an empty string or any other text gives
		// false.
		return getProperty(KEY_SAVED).equals("1");
	}
	
	public void setSaved(boolean value) {
		// Writes straight into the table rather than through setProperty, so the flag can still
		// change while the bookmark is locked and saved; that is how a saved bookmark can be made
		// editable again.
		properties.put(KEY_SAVED, value ? "1" : "0");
	}
	
	public boolean hasTimestamp() {
		// Both checks are needed: clearTimestamp and setTimestamp store an empty string rather
		// than removing the key, so a present but empty value also means no timestamp.
		return getProperty(KEY_TIMESTAMP) != null && getProperty(KEY_TIMESTAMP).length() > 0; 
	}
	
	public void clearTimestamp() {
		setProperty(KEY_TIMESTAMP, "");
	}

	/**
	 * Gives -1 when no timestamp is stored; otherwise the stored text is parsed as a decimal long,
	 * and text that is not a number makes Long.parseLong throw NumberFormatException.
	 */
	public long getTimestamp() {
		if (!hasTimestamp())
			return -1;
		
		return Long.parseLong(getProperty(KEY_TIMESTAMP));
	}
	/**
	 * A negative value clears the timestamp instead of storing it; for example, setTimestamp(-5)
	 * stores "" and getTimestamp then returns -1, while setTimestamp(1200) stores "1200".
	 */
	public void setTimestamp(long value) {
		if (value < 0) {
			setProperty(KEY_TIMESTAMP, "");
		} else {
			setProperty(KEY_TIMESTAMP, "" + value);
		}
	}
	
	public String getName() {
		return getProperty(KEY_NAME);
	}

	/**
	 * initDefaults stores "0" under this key, but encode always writes "1" in its place, and
	 * decode uses that value to pick how the remaining strings are decoded.
	 */
	private static final Byte VERSION_KEY = new Byte((byte) 56);
	
	/**
	 * Type bytes occupy their own number space apart from the property keys; encode writes the
	 * type as one byte after the two-byte header, and decode maps it back to these same instances.
	 */
	public static final Byte TYPE_FTP = new Byte((byte)0);
	public static final Byte TYPE_SMB = new Byte((byte)1);
	public static final Byte TYPE_SFTP = new Byte((byte)2);
	public static final Byte TYPE_WEBDAV = new Byte((byte)3);
	public static final Byte TYPE_UNKNOWN = new Byte((byte) -1);
	
	public static final Byte PROXY_HTTP = new Byte((byte) 28);
	public static final Byte PROXY_HTTPS = new Byte((byte) 22);
	public static final Byte PROXY_SOCKS5 = new Byte((byte) 21);
	public static final Byte PROXY_SOCKS4A = new Byte((byte) 52);
	public static final Byte TYPE_SSH_GATE = new Byte((byte) 29);
	public static final Byte TYPE_MOBILE = new Byte((byte) 49);
	
	private static final Byte TYPE_SSH_EXEC = new Byte((byte) 64);
	public static final Byte TYPE_SSH_TERMINAL = new Byte((byte) 65);
	public static final Byte TYPE_VNC = new Byte((byte) 73);
	public static final Byte TYPE_TELNET = new Byte((byte) 75);
	
	private static final Byte TYPE_GROUP = new Byte((byte) 54);
	
	/**
	 * Each key byte is the identifier written into stored records, and decode only keeps keys that
	 * keyFor maps back to a constant. A new persisted key therefore needs its own keyFor case, or
	 * it is dropped on the next load.
	 */
	public static final Byte KEY_HOST = new Byte((byte) 0);
	public static final Byte KEY_USER = new Byte((byte) 1);
	public static final Byte KEY_PASSWORD = new Byte((byte) 2);
	public static final Byte KEY_TEMP_ID = new Byte((byte) 51);

	public static final Byte KEY_PORT = new Byte((byte) 3);
	public static final Byte KEY_BASE_DIR = new Byte((byte) 16);
	public static final Byte KEY_NAME = new Byte((byte) 5);
	private static final Byte KEY_LEGACY = new Byte((byte) 12);
	private static final Byte KEY_TIMESTAMP = new Byte((byte) 15);
	public static final Byte KEY_PROXY = new Byte((byte) 19);
	public static final Byte KEY_COMPRESS = new Byte((byte) 58);
	public static final Byte KEY_DEFAULT_FILTER = new Byte((byte) 59);
	public static final Byte KEY_SAVED = new Byte((byte) 69);
	private static final Byte KEY_PATH = new Byte((byte) 30);
	private static final Byte KEY_PROXY_MODE = new Byte((byte) 55);
	public static final Byte KEY_DOMAIN = new Byte((byte) 6);
	public static final Byte KEY_SHARE = new Byte((byte) 7);
	public static final Byte KEY_SSH_KEY = new Byte((byte) 14);
	
	public static final Byte KEY_OPT1 = new Byte((byte) 31);
	public static final Byte KEY_OPT2 = new Byte((byte) 32);
	public static final Byte KEY_OPT3 = new Byte((byte) 33);
	public static final Byte KEY_OPT4 = new Byte((byte) 34);
	public static final Byte KEY_OPT5 = new Byte((byte) 35);
	public static final Byte KEY_OPT6 = new Byte((byte) 36);
	public static final Byte KEY_CHARSET = new Byte((byte) 60);
	public static final Byte KEY_OPT7 = new Byte((byte) 61);
	private static final Byte KEY_OPT8 = new Byte((byte) 66);
	public static final Byte KEY_LINE_ENDS = new Byte((byte) 68);
	private static final Byte KEY_OPT9 = new Byte((byte) 70);
	public static final Byte KEY_ON_DELETE = new Byte((byte) 71);
	private static final Byte KEY_OPT10 = new Byte((byte) 72);
	public static final Byte KEY_OPT11 = new Byte((byte) 74);
	private static final Byte KEY_OPT12 = new Byte((byte) 76);
	public static final Byte KEY_OPT13 = new Byte((byte) 77);
	public static final Byte KEY_DEFAULT_NAME = new Byte((byte) 78);	
	
	public static final Byte KEY_OPT14 = new Byte((byte) 26);
	public static final Byte KEY_OPT15 = new Byte((byte) 23);
	public static final Byte KEY_OPT16 = new Byte((byte) 9);
	public static final Byte KEY_OPT17 = new Byte((byte) 11);
	public static final Byte KEY_OPT18 = new Byte((byte) 20);
	public static final Byte KEY_OPT19 = new Byte((byte) 25);
	public static final Byte KEY_OPT20 = new Byte((byte) 27);
	public static final Byte KEY_OPT21 = new Byte((byte) 45);
	public static final Byte KEY_OPT22 = new Byte((byte) 46);
	private static final Byte KEY_OPT23 = new Byte((byte) 50);
	public static final Byte KEY_OPT24 = new Byte((byte) 17);
	public static final Byte KEY_OPT25 = new Byte((byte) 38);
	public static final Byte KEY_OPT26 = new Byte((byte) 39);
	public static final Byte KEY_OPT27 = new Byte((byte) 40);
	public static final Byte KEY_OPT28 = new Byte((byte) 41);
	private static final Byte KEY_OPT29 = new Byte((byte) 42);
	public static final Byte KEY_OPT30 = new Byte((byte) 43);
	public static final Byte KEY_OPT31 = new Byte((byte) 44);
	private static final Byte KEY_OPT32 = new Byte((byte) 57);
	public static final Byte KEY_OPT33 = new Byte((byte) 67);

	// Names the forms and protocols use for some of the keys above.
	public static final Byte KEY_SSL = KEY_OPT14;
	/**
	 * The aliases hold the same Byte instances as the numbered keys, so reference comparisons and
	 * table lookups treat the two names as one key.
	 */
	public static final Byte KEY_CCC = KEY_OPT15;
	public static final Byte KEY_COMPRESSION = KEY_OPT16;
	public static final Byte KEY_LIST_TYPE = KEY_OPT18;
	public static final Byte KEY_WEBDAV_SSL = KEY_OPT24;
	public static final Byte KEY_COMPRESSION_WEBDAV = KEY_OPT25;
	/** The SSL flag of an HTTP (WebDAV) target or proxy. */
	public static final Byte KEY_SECURE = KEY_WEBDAV_SSL;

	private static Logger log = Logger.getLogger(Bookmark.class);

	/**
	 * Maps key constants to string values; a key is removed rather than stored with null, and
	 * getProperty returns null for a key that is absent.
	 */
	protected Hashtable properties = new Hashtable();
	private Byte type = null;
	/**
	 * Shared by every bookmark and set only by the first call to load; save, removeByName and
	 * renameServer use it directly, so they need load to have run first.
	 */
	private static RecordStoreCache addressBookStore = null;
	
	private Object data;
	private Object overrideData;
	
	
	/**
	 * The type has to be assigned before initDefaults, because the default port and line endings
	 * are derived from it.
	 */
	public Bookmark(Byte type) {
		this.type = type;
		initDefaults();
	}
	
	/**
	 * The port is stored as decimal text, so 2222 becomes "2222". These setProperty calls come
	 * after initDefaults has locked the bookmark, but they still apply because the saved flag is
	 * "0" by default.
	 */
	public Bookmark(Byte type, String host, int port, String user, String password) {
		this.type = type;
		initDefaults();
		setProperty(KEY_HOST, host);
		setProperty(KEY_PORT, port + "");
		setProperty(KEY_USER, user);
		setProperty(KEY_PASSWORD, password);
	}

	/**
	 * Stays false while initDefaults runs, so the defaults are written whatever the saved flag
	 * holds; from then on setProperty checks the saved flag.
	 */
	private boolean locked = false;

	private String note = "";

	/**
	 * Puts a value under every key the bookmark uses, so later getProperty calls on these keys
	 * return text rather than null. Only the port, line endings, user and the platform-dependent
	 * option vary.
	 */
	private void initDefaults() {
		setProperty(VERSION_KEY, "0");

		setProperty(KEY_HOST, "");
		// For example, an SMB bookmark starts with port "445", and a type without a default port
		// starts with "0".
		String port = defaultPort(getType()) + "";
		setProperty(KEY_PORT, port);
		setProperty(KEY_USER, "");
		setProperty(KEY_PASSWORD, "");
		setProperty(KEY_BASE_DIR, "/");
		    	
		setProperty(KEY_NAME, "");
		setProperty(KEY_PROXY, "NONE");
    	setProperty(KEY_PATH, "");
    	setProperty(KEY_PROXY_MODE, "NONE");
    	setProperty(KEY_COMPRESS, "0");	
        setProperty(KEY_DEFAULT_FILTER, "NONE");	
        
        setProperty(KEY_OPT14, "0");
        setProperty(KEY_OPT15, "0");
        setProperty(KEY_OPT16, "0");
        setProperty(KEY_OPT17, "");
        setProperty(KEY_OPT18, "AUTO");
        setProperty(KEY_OPT19, "0");
        setProperty(KEY_OPT20, "");
        setProperty(KEY_OPT21, "1");
        setProperty(KEY_OPT22, "0");
        setProperty(KEY_OPT23, "");
        
        setProperty(KEY_DOMAIN, "");
        setProperty(KEY_SHARE, "");
        setProperty(KEY_SSH_KEY, "NONE");
        
        setProperty(KEY_OPT1, "0");
        setProperty(KEY_OPT2, "0");
        setProperty(KEY_OPT3, "1");
        setProperty(KEY_OPT4, "1");
        setProperty(KEY_OPT5, "1");
        setProperty(KEY_OPT6, "1");
        setProperty(KEY_CHARSET, "UTF8");
        setProperty(KEY_OPT7, "");
        setProperty(KEY_OPT8, "1");
        // Telnet bookmarks default to CRLF line endings and every other type to CR.
        setProperty(KEY_LINE_ENDS, type.byteValue() == TYPE_TELNET.byteValue() ? "CRLF" : "CR");
        setProperty(KEY_OPT24, "0");
        setProperty(KEY_OPT25, "0");
        setProperty(KEY_OPT26, "1");
        setProperty(KEY_OPT27, "0");
        setProperty(KEY_OPT28, "0");
        setProperty(KEY_OPT29, "1");
        setProperty(KEY_OPT30, "1");
        setProperty(KEY_OPT31, "1");
        setProperty(KEY_OPT32, "");
        setProperty(KEY_OPT33, "0");
		setProperty(KEY_SAVED, "0");
		// This default depends on ByteUtil.isPlatformFlagSet, so the same type can start with
		// different values on different platforms.
		setProperty(KEY_OPT9, ByteUtil.isPlatformFlagSet() ? "0" : "1");
		setProperty(KEY_ON_DELETE, "DELETE");
		setProperty(KEY_OPT10, "1");
		setProperty(KEY_OPT11, "");
		setProperty(KEY_OPT12, "0");
		setProperty(KEY_OPT13, "1");
		setProperty(KEY_DEFAULT_NAME, "Default");
		
		// FTP is the only type whose user name is not empty by default.
		if (getType().byteValue() == TYPE_FTP.byteValue()) {
			setProperty(KEY_USER, "anonymous");
		} else if (getType().byteValue() == TYPE_SMB.byteValue()) {
		}
		
		// Must come last: once locked is set, setProperty refuses writes whenever the bookmark is
		// marked saved.
		locked = true;
	}
	
	/**
	 * Once the bookmark is locked and marked saved, writes are logged and ignored. Otherwise a
	 * null value removes the key and any other value replaces it.
	 */
	public void setProperty(Byte key, String value) {
		if (locked && isSaved()) {
			if (log.isWarnEnabled())
				log.warn("bookmark locked, key not set: " + key.byteValue());
			return;
		}
		
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}
	
	public Byte getType() {
		return type;
	}
	
	public String getProperty(Byte key) {
		return (String) properties.get(key);
	}
	
	/**
	 * Maps type bytes to display names. All four proxy types share the name "PROXY", and group,
	 * unknown and other types get an empty string.
	 */
	public static String typeName(Byte type) {
		if (type.byteValue() == TYPE_FTP.byteValue()) {
			return "FTP";
		} else if (type.byteValue() == TYPE_SMB.byteValue()) {
			return "SMB";
		} else if (type.byteValue() == TYPE_SFTP.byteValue()) {
			return "SFTP";
		} 
		else if (type.byteValue() == TYPE_WEBDAV.byteValue()) {
			return "WebDAV";
		}  else if (type.byteValue() == TYPE_SSH_GATE.byteValue()) {
			return "SSH Gate";
		} 
		else if (type.byteValue() == PROXY_HTTP.byteValue() 
				|| type.byteValue() == PROXY_HTTPS.byteValue() 
				|| type.byteValue() == PROXY_SOCKS5.byteValue()
				|| type.byteValue() == PROXY_SOCKS4A.byteValue()) {
			return "PROXY";
		}
		else if (type.byteValue() == TYPE_MOBILE.byteValue()) {
			return "Mobile";
		} 
		else if (type.byteValue() == TYPE_SSH_EXEC.byteValue()) {
			return "SSH Exec";
		} 
		else if (type.byteValue() == TYPE_SSH_TERMINAL.byteValue()) {
			return "SSH Terminal";
		} 
		else if (type.byteValue() == TYPE_VNC.byteValue()) {
			return "VNC";
		} 
		else if (type.byteValue() == TYPE_TELNET.byteValue()) {
			return "Telnet Terminal";
		} 
		else {
			return "";
		}
	}
	
	/**
	 * Compares byte values rather than references, so any Byte holding 64, 65 or 75 counts as a
	 * terminal type.
	 */
	public boolean isTerminal() {
		return Bookmark.TYPE_SSH_EXEC.byteValue() == getType().byteValue()
			|| Bookmark.TYPE_SSH_TERMINAL.byteValue() == getType().byteValue() 
			|| Bookmark.TYPE_TELNET.byteValue() == getType().byteValue();
	}
	
	/**
	 * Looks only among regular servers that have a timestamp and takes the one with the largest
	 * timestamp, then returns a copy of it under the requested type. If none qualifies it returns
	 * null.
	 */
	public static Bookmark findBest(Byte type) {
		Byte wanted = type;
		
		// SFTP, SSH exec and SSH terminal all search among SFTP bookmarks. For example, with SFTP
		// entries stamped 100 and 250, a request for TYPE_SSH_TERMINAL picks the 250 entry and
		// returns it as an SSH terminal copy.
		if (type.byteValue() == TYPE_SFTP.byteValue()
				|| type.byteValue() == TYPE_SSH_EXEC.byteValue()
				|| type.byteValue() == TYPE_SSH_TERMINAL.byteValue()) {
			wanted = Bookmark.TYPE_SFTP;
		}
		
		Bookmark[] servers = Bookmark.getByType(2);	
		
		Bookmark best = null;
		for (int i = 0; i < servers.length; i++) {
			if (!servers[i].hasTimestamp() || servers[i].getType().byteValue() != wanted.byteValue())
				continue;
			
			// A strictly larger timestamp is needed to replace the current best, so on a tie the
			// entry met first in the table's enumeration wins.
			if (best == null)
				best = servers[i];			
			else if (best.getTimestamp() < servers[i].getTimestamp())
				best = servers[i];
		}
		
		// Returns a copy, so changing the result leaves the stored bookmark untouched.
		if (best != null)
			best = best.copyWithType(type);
		
		return best;
	}
	
	/**
	 * Builds a multi-line summary with one "Label: value" line per field; which fields are shown
	 * depends on the type and on whether the value is set.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		// Mobile bookmarks show only their base directory and skip everything below.
		if (getType().byteValue() == TYPE_MOBILE.byteValue()) {
			buffer.append("Mobile" + "\n");
			buffer.append("Dir: " + getProperty(KEY_BASE_DIR));
			return buffer.toString();
		}
		
		buffer.append(Bookmark.typeName(getType()));
		buffer.append("\n");
		
		buffer.append("Host: ");
		buffer.append(getProperty(KEY_HOST));
		buffer.append("\n");
		buffer.append("Port: ");
		buffer.append(getProperty(KEY_PORT));
		buffer.append("\n");
		// Telnet entries leave out the user line; every other type shows it, even when it is
		// empty.
		if (Bookmark.TYPE_TELNET.byteValue() != type.byteValue()) {
			buffer.append("User: ");
			buffer.append(getProperty(KEY_USER));
			buffer.append("\n");
		}
		if (Bookmark.TYPE_FTP.byteValue() != type.byteValue()) {
			if (Bookmark.TYPE_SFTP.byteValue() == type.byteValue() || Bookmark.TYPE_SSH_GATE.byteValue() == type.byteValue() || Bookmark.TYPE_SSH_TERMINAL.byteValue() == type.byteValue()) {
				// An SSH key is shown only when it is set to something other than the "NONE"
				// placeholder.
				if (getProperty(KEY_SSH_KEY) != null && getProperty(KEY_SSH_KEY).length() > 0 && !getProperty(KEY_SSH_KEY).equals("NONE")) {
					buffer.append("SSH Key: ");
					buffer.append(getProperty(KEY_SSH_KEY));
					buffer.append("\n");
						
				}
			} else if(Bookmark.TYPE_SMB.byteValue() == type.byteValue()) {
				if (getProperty(KEY_SHARE) != null && getProperty(KEY_SHARE).length() > 0) {
					buffer.append("Share: ");
					buffer.append(getProperty(KEY_SHARE));
					buffer.append("\n");
				}
					
				if (getProperty(KEY_DOMAIN) != null && getProperty(KEY_DOMAIN).length() > 0) {
					buffer.append("Primary Domain: ");
					buffer.append(getProperty(KEY_DOMAIN));
					buffer.append("\n");
				}
			} else if (Bookmark.TYPE_WEBDAV.byteValue() == type.byteValue()) {
				
			}
		}
		
		// Terminals, proxies and SSH gates do not show a base directory.
		if (!isTerminal() && !isProxy() && !isSshGate()) {
			String dir = getProperty(KEY_BASE_DIR);
			if (dir != null && dir.length() > 0) {
				buffer.append("Base Directory: ");
				buffer.append(dir);
				buffer.append("\n");
			}
		}
		
		if (getProperty(KEY_PROXY) != null && getProperty(KEY_PROXY).length() > 0 && !getProperty(KEY_PROXY).equals("NONE")) {
			buffer.append("Proxy: ");
			buffer.append(getProperty(KEY_PROXY));
			buffer.append("\n");
		}
		
		// Proxy types print their protocol name; SSH gates print a fixed type line instead.
		if (isProxy()) {
			buffer.append("Proxy type");
			buffer.append(": ");
			if (getType().byteValue() == PROXY_HTTP.byteValue()) {
				buffer.append("HTTP");
			} else if (getType().byteValue() == PROXY_HTTPS.byteValue()) {
				buffer.append("HTTPS");
			} else if (getType().byteValue() == PROXY_SOCKS4A.byteValue()) {
				buffer.append("SOCKS4a");
			} else if (getType().byteValue() == PROXY_SOCKS5.byteValue()) {
				buffer.append("SOCKS5");
			}
			buffer.append("\n");
		} else if (isSshGate()) {
			buffer.append("Proxy type");
			buffer.append(": ");
			buffer.append("SSH Gate");
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

	/**
	 * Record layout: a two-byte format version of 1, one type byte, a four-byte entry count, then
	 * per entry one key byte, a four-byte length and the value bytes. The finished buffer is
	 * encrypted as a whole.
	 */
	public byte[] encode() throws AppException, IOException, UnsupportedEncodingException {
		
		ByteBuilder buffer = new ByteBuilder(128, 128);
		
		ByteUtil.writeShort(1, buffer); // version of bookmark file
		buffer.write(type.byteValue());

		// set entry count, rewrite at end
		int countPos = buffer.size();
		// The count is not known until every entry has been written, so four zero bytes hold its
		// place here and get overwritten at the end.
		buffer.writeNumber(0, 4);
		int count = 0;
		Enumeration keys = properties.keys();
		
		// The version entry is always written first with value "1", so decode meets it before any
		// other value and switches to ByteUtil.decodeString for everything after it.
		String version = "1";
		
		count++;
		buffer.write(VERSION_KEY.byteValue());
		int valuePos = buffer.size();
		// The same placeholder-and-patch scheme is used for the length: reserve four bytes,
		// convert the value, then write the byte length at the saved position before appending the
		// bytes.
		buffer.writeNumber(0, 4);// value length, patched below
		byte[] bs = ByteUtil.toBytes(version);
		ByteUtil.putInt(bs.length, buffer.getBuffer(), valuePos);
		buffer.write(bs);
		
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			String value = (String) properties.get(key);
			if (value == null)
				continue;
			// Reference comparison works because the table keys are the constant instances
			// themselves, both from setProperty callers and from keyFor during decode. The
			// temporary id is never persisted, and the version key was already written above.
			if (key == KEY_TEMP_ID)
				continue;
			if (key == VERSION_KEY)
				continue;
			
			count++;
			buffer.write(((Byte) key).byteValue());
			valuePos = buffer.size();
			buffer.writeNumber(0, 4);// value length, patched below
			bs = ByteUtil.toBytes(value);
			ByteUtil.putInt(bs.length, buffer.getBuffer(), valuePos);
			buffer.write(bs);
		}
		
		// The count includes the version entry; for example, a table holding the version key plus
		// 39 other keys and no temporary id gives a count of 40.
		ByteUtil.putInt(count, buffer.getBuffer(), countPos);

		// Only the first size() bytes of the backing buffer are encrypted, since the builder's
		// array can be larger than what was written.
		return SettingsStore.app.getCipher((byte[]) null).encrypt(buffer.getBuffer(), 0, buffer.size());
	}
	
	/**
	 * Turns a stored key byte back into its shared constant instance, so that the reference
	 * comparisons in encode and decode still match. The temporary-id key has no case here.
	 */
	public static Byte keyFor(byte key) {
		Byte keyByte = null;
		
		switch(key) {
		case (byte) 0:      keyByte = KEY_HOST;              break;
		case (byte) 1:      keyByte = KEY_USER;              break;
		case (byte) 2:      keyByte = KEY_PASSWORD;          break;
		case (byte) 3:      keyByte = KEY_PORT;              break;
		case (byte) 5:      keyByte = KEY_NAME;              break;
		case (byte) 6:      keyByte = KEY_DOMAIN;              break;
		case (byte) 7:      keyByte = KEY_SHARE;                break;
		case (byte) 12:      keyByte = KEY_LEGACY;                break;
		case (byte) 14:      keyByte = KEY_SSH_KEY;                break;
		
		case (byte) 15:     keyByte = KEY_TIMESTAMP;     break;
		case (byte) 16:     keyByte = KEY_BASE_DIR;      break;
		case (byte) 19:     keyByte = KEY_PROXY;             break;
		case (byte) 30:     keyByte = KEY_PATH;             break;
		case (byte) 55:     keyByte = KEY_PROXY_MODE;             break;
		case (byte) 58:     keyByte = KEY_COMPRESS;             break;
		case (byte) 59:     keyByte = KEY_DEFAULT_FILTER;             break;
		case (byte) 60:     keyByte = KEY_CHARSET;             break;
		case (byte) 61:     keyByte = KEY_OPT7;             break;
		
		case (byte) 78:     keyByte = KEY_DEFAULT_NAME;             break;
		case (byte) 56:
			keyByte = VERSION_KEY;
			break;
		case (byte) 17:     keyByte = KEY_OPT24;                break;
		case (byte) 23:     keyByte = KEY_OPT15;                break;
		case (byte) 68:     keyByte = KEY_LINE_ENDS;              break;
		case (byte) 66:     keyByte = KEY_OPT8;                break;
		case (byte) 50:     keyByte = KEY_OPT23;                break;
		case (byte) 26:     keyByte = KEY_OPT14;                break;
		case (byte) 74:     keyByte = KEY_OPT11;                break;
		case (byte) 67:     keyByte = KEY_OPT33;                break;
		case (byte) 77:     keyByte = KEY_OPT13;                break;
		case (byte) 36:     keyByte = KEY_OPT6;                break;
		case (byte) 76:     keyByte = KEY_OPT12;                break;
		case (byte) 35:     keyByte = KEY_OPT5;                break;
		case (byte) 41:     keyByte = KEY_OPT28;                break;
		case (byte) 9:     keyByte = KEY_OPT16;                break;
		case (byte) 44:     keyByte = KEY_OPT31;                break;
		case (byte) 31:     keyByte = KEY_OPT1;                break;
		case (byte) 39:     keyByte = KEY_OPT26;                break;
		case (byte) 57:     keyByte = KEY_OPT32;                break;
		case (byte) 38:     keyByte = KEY_OPT25;                break;
		case (byte) 25:     keyByte = KEY_OPT19;                break;
		case (byte) 33:     keyByte = KEY_OPT3;                break;
		case (byte) 45:     keyByte = KEY_OPT21;                break;
		case (byte) 43:     keyByte = KEY_OPT30;                break;
		case (byte) 20:     keyByte = KEY_OPT18;                break;
		case (byte) 27:     keyByte = KEY_OPT20;                break;
		case (byte) 70:     keyByte = KEY_OPT9;                break;
		case (byte) 42:     keyByte = KEY_OPT29;                break;
		case (byte) 46:     keyByte = KEY_OPT22;                break;
		case (byte) 40:     keyByte = KEY_OPT27;                break;
		case (byte) 34:     keyByte = KEY_OPT4;                break;
		case (byte) 71:     keyByte = KEY_ON_DELETE;    		  break;   
		case (byte) 11:     keyByte = KEY_OPT17;                break;
		case (byte) 32:     keyByte = KEY_OPT2;                break;
		case (byte) 72:     keyByte = KEY_OPT10;                break;
		case (byte) 69:     keyByte = KEY_SAVED;             break;
		// Unknown key bytes produce null after a warning; decode then skips that entry's value.
		default :
			log.warn("invalid parameter key: " + key);
			break;
		}		
		return keyByte;
	}

	/**
	 * Replaces the type and merges stored entries into the existing properties; keys absent from
	 * the record keep their current values, such as the defaults from the constructor. The record
	 * must follow the layout written by encode.
	 */
	public void decode(byte[] data) throws AppException, IOException, ConnectionException {
		byte[] decrypted;
		
		boolean binary = false;
		
		int count = 0;
		String value;
		
		// The same cipher lookup as encode is used, so the record can only be read with the cipher
		// encode used to write it.
		decrypted = SettingsStore.app.getCipher((byte[]) null).decrypt(data);
		
		int index = 0;
		// The format version is read only to step past it; the loop below does not depend on it.
		int dataVersion = ByteUtil.readShort(decrypted, index);
		index += 2;
		
		// The type byte is mapped back to the shared constant instance rather than wrapped in a
		// new Byte, because isProxy and isSshGate compare by reference.
		if (decrypted[index] == Bookmark.TYPE_FTP.byteValue()) {
			type = Bookmark.TYPE_FTP;
		} else if (decrypted[index] == Bookmark.TYPE_SFTP.byteValue()) {
			type = Bookmark.TYPE_SFTP;
		} else if (decrypted[index] == Bookmark.TYPE_SMB.byteValue()) {
			type = Bookmark.TYPE_SMB;
		} else if (decrypted[index] == Bookmark.TYPE_WEBDAV.byteValue()) {
			type = Bookmark.TYPE_WEBDAV;
		} else if (decrypted[index] == PROXY_HTTP.byteValue()) {
			type = PROXY_HTTP;	
		} else if (decrypted[index] == PROXY_HTTPS.byteValue()) {
			type = PROXY_HTTPS;
		} else if (decrypted[index] == PROXY_SOCKS5.byteValue()) {
			type = PROXY_SOCKS5;
					
		} else if (decrypted[index] == PROXY_SOCKS4A.byteValue()) {
			type = PROXY_SOCKS4A;
		}else if (decrypted[index] == Bookmark.TYPE_SSH_GATE.byteValue()) {
			type = Bookmark.TYPE_SSH_GATE;
		} else if (decrypted[index] == Bookmark.TYPE_MOBILE.byteValue()) {
			type = Bookmark.TYPE_MOBILE;
		} else if (decrypted[index] == Bookmark.TYPE_GROUP.byteValue()) {
			type = TYPE_GROUP;
		}
		else if (decrypted[index] == Bookmark.TYPE_SSH_EXEC.byteValue()) {
			type = Bookmark.TYPE_SSH_EXEC;
		} 
		else if (decrypted[index] == Bookmark.TYPE_SSH_TERMINAL.byteValue()) {
			type = Bookmark.TYPE_SSH_TERMINAL;
		} 
		else if (decrypted[index] == Bookmark.TYPE_VNC.byteValue()) {
			type = Bookmark.TYPE_VNC;
		} 
		else if (decrypted[index] == Bookmark.TYPE_TELNET.byteValue()) {
			type = Bookmark.TYPE_TELNET;
		} 
		else {
			// A byte matching no known type leaves the bookmark as TYPE_UNKNOWN; load then files
			// it among the regular servers.
			type = TYPE_UNKNOWN;
		}
			
		index++;
		
		// The entry count written by encode controls the loop, so every entry is read, including
		// ones whose key is unknown.
		count = ByteUtil.readInt(decrypted, index);
		index += 4;
		boolean found = false;
		
		for (int n = 0; n < count; n++) {
			found = false;
			value = null;
			
			Byte key = null;
			
			// A null key means keyFor did not recognise the byte; the flag set here keeps the
			// value out of the table.
			key = keyFor(decrypted[index]);
			if (key == null)
				found = true;
			index++;
			int length = ByteUtil.readInt(decrypted, index);

			index += 4;

			// The version entry itself is always read with ByteUtil.decodeString; only a value of
			// exactly "1" turns on that decoding for the entries after it.
			if (key == VERSION_KEY) {
				value = ByteUtil.decodeString(decrypted, index, length);
				binary = value.equals("1");
			} else if (binary) {
				value = ByteUtil.decodeString(decrypted, index, length);				
			} else {
				// When no version "1" entry came first, values are built with the platform's
				// default charset.
				value = new String(decrypted, index, length);
			}
			
			// The index moves past the value even for skipped keys, so the next key byte is read
			// from the correct position.
			index += length;


			if (!found) {
				// Base directories are stored with forward slashes, so "dir\\sub" becomes
				// "dir/sub"; an empty proxy or SSH key becomes the "NONE" placeholder that
				// initDefaults uses.
				if (key == KEY_BASE_DIR) {
					value = value.replace('\\', '/');
				}
				if (key == KEY_PROXY && value.equals("")) {
					value = "NONE";
				}
				if (key == KEY_SSH_KEY && value.equals("")) {
					value = "NONE";
				}
				
				// Writes straight into the table, bypassing the lock check in setProperty, so even
				// a saved bookmark gets all its stored values.
				properties.put(key, value);
			}
		}
		
		// merge the prefix stored under KEY_OPT32 into the base directory
		if (getProperty(KEY_OPT32) != null && getProperty(KEY_OPT32).length() > 1) {
			String temp = getProperty(KEY_OPT32);
			// One trailing slash is removed before the prefix is joined to the base directory. For
			// example, KEY_OPT32 "/srv/" with base directory "data" gives "/srv" plus "/data", so
			// the base directory becomes "/srv/data" and KEY_OPT32 is cleared.
			if (temp.endsWith("/")) {
				temp = temp.substring(0, temp.length() - 1);
			}
			
			if (temp.length() > 1) {
				String dir = getProperty(KEY_BASE_DIR);
				if (dir == null) 
					dir = "/";
				if (!dir.startsWith("/")) {
					dir = "/" + dir;
				}
				temp = temp + dir;
				setProperty(KEY_OPT32, "");
				setProperty(KEY_BASE_DIR, temp);
			}
		}
		
	}
	
	/**
	 * Mobile gets -1, any type not listed gets 0, and the SSH-based types share port 22.
	 */
	public static final int defaultPort(Byte type) {
		if (Bookmark.TYPE_FTP.byteValue() == type.byteValue()) {
			return 21;
		}
		else if (Bookmark.TYPE_SFTP.byteValue() == type.byteValue()) {
			return 22;
		}
		else if (Bookmark.TYPE_SMB.byteValue() == type.byteValue()) {
			return 445;
		}
		else if (Bookmark.TYPE_WEBDAV.byteValue() == type.byteValue()) {
			return 80;
		} else if (Bookmark.TYPE_MOBILE.byteValue() == type.byteValue()) {
			return -1;
		} else if (Bookmark.PROXY_SOCKS5.byteValue() == type.byteValue()) {
			return 1080;
		} else if (Bookmark.PROXY_SOCKS4A.byteValue() == type.byteValue()) {
			return 1080;
		} else if (Bookmark.PROXY_HTTP.byteValue() == type.byteValue()) {
			return 8080;
		} else if (Bookmark.PROXY_HTTPS.byteValue() == type.byteValue()) {
			return 8080;
		} else if (Bookmark.TYPE_SSH_GATE.byteValue() == type.byteValue()) {
			return 22;
		} else if (Bookmark.TYPE_SSH_EXEC.byteValue() == type.byteValue()) {
			return 22;
		} else if (Bookmark.TYPE_SSH_TERMINAL.byteValue() == type.byteValue()) {
			return 22;
		}
		else if (Bookmark.TYPE_VNC.byteValue() == type.byteValue()) {
			return 5901;
		}
		else if (Bookmark.TYPE_TELNET.byteValue() == type.byteValue()) {
			return 23;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * True when any sign-on names this bookmark, by its KEY_NAME, as its primary or secondary
	 * server; names whose sign-on cannot be found are skipped.
	 */
	public boolean usesHostKey() {
		String[] names = SignOn.listNames();
    	
    	if (names == null) {
    		return false;
    	}
    	
    	for (int i = 0; i < names.length; i++) {
    		SignOn entry = SignOn.find((names[i]));
			if (entry == null) 
				continue;
			
    		if (entry.getPrimaryServer().equals(
    				getProperty(Bookmark.KEY_NAME))
    				|| entry.getSecondaryServer().equals(
    						getProperty(Bookmark.KEY_NAME))) {
    			return true;
    		}
    	}
    	return false;
	}
	
	/**
	 * Same as copyWithType with this bookmark's own type.
	 */
	public Bookmark duplicate() {
		return copyWithType(getType());
	}
	
	/**
	 * Returns the live table, so changes made through it skip the lock check in setProperty.
	 */
	public Hashtable getProperties() {
		return properties;
	}
	
	/**
	 * The new bookmark first gets the defaults for the given type, then every key of this bookmark
	 * overwrites them, so a copied port stays even when the new type has a different default.
	 * Data, label and the list-row flags are not copied.
	 */
	public Bookmark copyWithType(Byte type) {
		Bookmark copy = new Bookmark(type);
		copy.type = type;
		
		Enumeration keys = this.properties.keys();
		Object key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			copy.properties.put(key, this.properties.get(key));
		}
		
		return copy;
	}
	
	/**
	 * Compares references, so it only holds when type is one of the proxy constants themselves, as
	 * decode always assigns.
	 */
	public boolean isProxy() {
		return this.type == Bookmark.PROXY_HTTP || 
				this.type == Bookmark.PROXY_HTTPS ||
				this.type == Bookmark.PROXY_SOCKS5 ||
				this.type == Bookmark.PROXY_SOCKS4A;
	}
	
	public boolean isSshGate() {
		return this.type == Bookmark.TYPE_SSH_GATE;
	}
	
	/**
	 * The port 0 given here replaces the -1 default that initDefaults picks for the mobile type.
	 */
	public static Bookmark createLocal() {
		return new Bookmark(Bookmark.TYPE_MOBILE, "localhost", 0, "/", "");
	}

	/**
	 * Address-book tables keyed by bookmark name; save puts each name in only one of them, chosen
	 * by type.
	 */
	private static final Hashtable regularServers = new Hashtable();
	private static final Hashtable proxyServers = new Hashtable();
	private static final Hashtable sshGateServers = new Hashtable();
	private static final Hashtable groupServers = new Hashtable();
	
	/**
	 * Rebuilds all four tables from the store on every call; only the lookup and loading of the
	 * store itself happen once.
	 */
	public static final void load() throws ConnectionException {
		try {
			if (addressBookStore == null) {
				Application settings = SettingsStore.app;
				
				addressBookStore = settings.getAddressBook();
				addressBookStore.load();
			}
			
			Bookmark entry;
			// The tables are emptied before any record is decoded, so if a record fails partway
			// through, only the records before it are present afterwards.
			regularServers.clear();
			proxyServers.clear();
			sshGateServers.clear();
			groupServers.clear();
				
			String[] accountNames = addressBookStore.getKeys();
			for (int i = 0; i < accountNames.length; i++) {
				entry = new Bookmark(Bookmark.TYPE_UNKNOWN);
				entry.decode((byte[]) addressBookStore.get(accountNames[i]));
				// Records without a name cannot be stored in the name-keyed tables and are
				// skipped; two records with the same name leave only the later one in a table.
				if (entry.getProperty(Bookmark.KEY_NAME) == null) {
					log.error("server has no addressbook name!");
					continue;
				}
				
				if (entry.isProxy()) {
					proxyServers.put(entry.getProperty(Bookmark.KEY_NAME), entry);
				} else if (entry.isSshGate()) {
					sshGateServers.put(entry.getProperty(Bookmark.KEY_NAME), entry);
				} else if(entry.getType().byteValue() == Bookmark.TYPE_GROUP.byteValue()) {
					groupServers.put(entry.getProperty(Bookmark.KEY_NAME), entry);
				} else {
					regularServers.put(entry.getProperty(Bookmark.KEY_NAME), entry);
				} 
				
				if (log.isDebugEnabled())
					log.debug("loaded entry: " + entry.getProperty(Bookmark.KEY_NAME));
			}
		} catch (Throwable t) {
			// Any failure, whether from the store or from decoding, is wrapped in a
			// ConnectionException that carries a localized message and the cause.
			throw new ConnectionException(Messages.getInstance()
					.getString(192),
					"Failed to load address book.", t);
		}
	}
	
	/**
	 * Returns regular servers without a timestamp, sorted by name; passing true also leaves out
	 * SSH terminals and Telnet.
	 */
	public static final Bookmark[] getAllEntries(boolean excludeTerminals) {
		String[] names;
		
		if (excludeTerminals) {
			names = listNames(new Byte[] {Bookmark.TYPE_SSH_TERMINAL, Bookmark.TYPE_TELNET});
		} else {
			names = listNames(null);
		}
		
		ByteUtil.sort(names);
		
		Bookmark[] entries = new Bookmark[names.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = Bookmark.find(names[i]);
		}
		return entries;
	}
	
	/**
	 * Only regular servers are considered, and any with a timestamp is left out, so the names from
	 * findBest's candidates never appear here.
	 */
	public static final String[] listNames(Byte[] exclude) {
		ObjectList list = new ObjectList();
		Bookmark[] entries = getByType(2);
		
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].hasTimestamp())
					continue;
			
			if (exclude != null) {
				boolean found = false;
				for (int j = 0; j < exclude.length; j++) {
					if (exclude[j].byteValue() == entries[i].getType().byteValue()) {
						found = true;
						break;
					}
				}
				if (found) {
					continue;
				}
			}
			list.add(entries[i]);
		}
		String[] names = new String[list.getSize()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Bookmark) list.get(i)).getProperty(Bookmark.KEY_NAME);
		}
		return names;
	}
	
	/**
	 * Names come back in the order of the table's enumeration, unsorted; the type code has the
	 * same meaning as in getByType.
	 */
	public static final String[] listNamesByType(int type) {
		Bookmark[] entries = getByType(type);
		String[] names = new String[entries.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = entries[i].getProperty(Bookmark.KEY_NAME);
		}
		return names;
	}
	
	/**
	 * 
	 * @param type 0 = within proxies, 1 = within sshGates, 2 = within regular, 3 = within group, 4 = within proxies/sshGates, 5 = within proxies, sshGates and regular
	 */
	public static final Bookmark[] getByType(int type) {
		Enumeration keys;
		Hashtable table = null;
		
		// Codes 0 and 4 both start from the proxy table; code 4 then appends the SSH gates below.
		switch (type) {
		case 0:
		case 4: table = proxyServers; break;
		case 1: table = sshGateServers; break;
		case 2: table = regularServers; break;
		case 3: table = groupServers; break;
		// Code 5 merges proxies, SSH gates and regular servers, in that order, and never includes
		// groups.
		case 5: {
			ObjectList list = new ObjectList();
			Bookmark[] entries = getByType(0);
			for (int i = 0; i < entries.length; i++) {
				list.add(entries[i]);
			}
			entries = getByType(1);
			for (int i = 0; i < entries.length; i++) {
				list.add(entries[i]);
			}
			entries = getByType(2);
			for (int i = 0; i < entries.length; i++) {
				list.add(entries[i]);
			}
			entries = new Bookmark[list.getSize()];
			list.toArray(entries);
			return entries;
			}
		default: throw new IllegalArgumentException("invalid type " + type);
		}
		keys = table.keys();
		ObjectList list = new ObjectList(10);
		
		while (keys.hasMoreElements()) {
			list.add((Bookmark) table.get(keys.nextElement()));
		}
		
		if (type == 4) {
			keys = sshGateServers.keys();
			
			while (keys.hasMoreElements()) {
				list.add((Bookmark) sshGateServers.get(keys.nextElement()));
			}
		}
		
		Bookmark[] entries = new Bookmark[list.getSize()];
		list.toArray(entries);
		return entries;
	}
	
	/**
	 * Does nothing when find cannot locate the name; otherwise removes it from every table and
	 * from the store.
	 */
	public static final void removeByName(String name) {
		if (Bookmark.find(name) == null) {
			if (log.isDebugEnabled())
				log.debug("could not remove server: " + name + ". server not found!");
			return;
		}
		proxyServers.remove(name);
		sshGateServers.remove(name);
		regularServers.remove(name);
		groupServers.remove(name);

		// Storing null under the name removes the record from the store, and the store is saved
		// right away.
		addressBookStore.put(name, null);
		addressBookStore.save();
		
		if (Bookmark.find(name) != null) {
			if (log.isDebugEnabled())
				log.debug("removed server still available!!");
		} else if (log.isDebugEnabled()) {
			log.debug("removed server: " + name);
		}
	}
	
	public static final void remove(Bookmark server) {
		String name = server.getProperty(Bookmark.KEY_NAME);
		removeByName(name);
	}
	
	/**
	 * Points everything that referenced the original name at the new one: sign-ons whose primary
	 * or secondary server matches, and bookmarks whose proxy property matches. A null new name
	 * becomes "NONE", which clears the proxy reference.
	 */
	public static void renameServer(String name, String original) throws ConnectionException {
		if (original == null)
			throw new IllegalArgumentException();
		
		if (name == null) {
			name = "NONE";
		}
		
		Bookmark[] entries = getByType(5);

		boolean save = false, signOnChanged = false;
		Bookmark server;
		
		for (int i = 0; i < entries.length; i++) {
			
			// The sign-on update sits inside the bookmark loop and only happens while there is at
			// least one entry to loop over.
			String[] names = SignOn.listNames();
	    	
	    	if (names != null) {
		    	for (int j = 0; j < names.length; j++) {
		    		SignOn entry = SignOn.find((names[j]));
	    			 
					if (entry == null) {
						continue;
					}
					if (entry.getPrimaryServer().equals(original)) {
						signOnChanged = true;
						entry.setPrimaryServer(name);
					}
					if (entry.getSecondaryServer().equals(original)) {
						signOnChanged = true;
						entry.setSecondaryServer(name);
					} 			
		    	}
	    	}
			
			server = entries[i];

			// Each changed bookmark is re-encoded into the store right away, but the store is
			// saved only once, after the loop; a failed encode is logged and the loop goes on.
			if (server.getProperty(Bookmark.KEY_PROXY) != null 
					&& server.getProperty(Bookmark.KEY_PROXY).equals(original)) {
				server.setProperty(Bookmark.KEY_PROXY, name);
				save = true;
				try {
					addressBookStore.put(server.getProperty(Bookmark.KEY_NAME), server.encode());
				} catch (Exception e) {
					log.errorCause("problem saving server:  " + server.getProperty(Bookmark.KEY_NAME), e);
				}

			}
		}
		
		// Nothing is written when no proxy reference matched; sign-ons are saved separately and
		// only when one of them changed.
		if (save) {
			try {
				addressBookStore.save();
			} catch (Exception e) {
				log.errorCause("problem saving servers ", e);
			}
		}
		
		if (signOnChanged) {
			SignOn.saveAll(false);
		}
	}
	
	public boolean isWritable() {
		return true;
	}
	
	/**
	 * Returns the first SSH gate, or SFTP bookmark without a timestamp, whose SSH key equals the
	 * given name, searching gates before regular servers; returns null when none matches. A null
	 * or empty name throws IllegalArgumentException.
	 */
	public static Bookmark findByKeyFile(String keyName) {
		if (keyName == null || keyName.length() == 0) {
			throw new IllegalArgumentException();
		}		
		
		Bookmark[] entries = getByType(5);
		
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].isSshGate() || (entries[i].getType().byteValue() == Bookmark.TYPE_SFTP.byteValue() && !entries[i].hasTimestamp())) {
					
					if (entries[i].getProperty(Bookmark.KEY_SSH_KEY) != null
							&& entries[i].getProperty(Bookmark.KEY_SSH_KEY).equals(keyName)) {
						
						return entries[i];
					}
			} 
		}		
		
		return null;
	}
	
	/**
	 * Removing the name from all four tables before adding it again means a bookmark whose type
	 * changed ends up in exactly one table. Store failures are logged and not thrown, so the
	 * tables can then hold a bookmark that the store does not.
	 */
	public static final void save(Bookmark server) {
		String name = server.getProperty(Bookmark.KEY_NAME);
		regularServers.remove(name);
		proxyServers.remove(name);
		sshGateServers.remove(name);
		groupServers.remove(name);

		if (server.isProxy()) {
			proxyServers.put(server.getProperty(Bookmark.KEY_NAME), server);
		} else if (server.isSshGate()) {
			sshGateServers.put(server.getProperty(Bookmark.KEY_NAME), server);
		} else if(server.getType().byteValue() == Bookmark.TYPE_GROUP.byteValue()) {
			groupServers.put(server.getProperty(Bookmark.KEY_NAME), server);
		}
		else {
			regularServers.put(server.getProperty(Bookmark.KEY_NAME), server);
		} 

		try {

			// Encodes and saves this one bookmark right away; the record goes under the bookmark's
			// KEY_NAME.
			addressBookStore.put(server.getProperty(Bookmark.KEY_NAME), server.encode());
			addressBookStore.save();
		} catch (Exception e) {
			log.errorCause("problem saving server " + name, e);
		}

	}
	
	/**
	 * Tables are checked in the order proxies, SSH gates, regular, group, and the first match
	 * wins; an unknown name gives null.
	 */
	public static final Bookmark find(String name) {
		if (proxyServers.containsKey(name)) {
			return (Bookmark) proxyServers.get(name);
		} if (sshGateServers.containsKey(name)) {
			return (Bookmark) sshGateServers.get(name);
		} else if (regularServers.containsKey(name)) {
			return (Bookmark) regularServers.get(name);
		} else if (groupServers.containsKey(name)) {
			return (Bookmark) groupServers.get(name);
		} 
		
		return null;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}

	// ---- list row (ListItem): the image set with setData is the row's icon, the label its
	// second line.

	private boolean active = false;
	private boolean checked = false;
	private boolean selected = false;

	/**
	 * The value shown for the row goes through resolveData, while getOriginal returns the stored
	 * data directly.
	 */
	public Object getValue() {
		return resolveData();
	}

	public void setValue(Object value) {
		setData(value);
	}

	public Object getOriginal() {
		return data;
	}

	public String getDescription() {
		return label;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getText() {
		return getName();
	}

	/**
	 * Returns the resolved data only when it is a Bitmap, and null for any other object or for
	 * none.
	 */
	public Bitmap getIcon() {
		Object icon = resolveData();
		return (icon instanceof Bitmap) ? (Bitmap) icon : null;
	}

	public Bitmap getSelectedIcon() {
		return getIcon();
	}

	public void setIcon(Bitmap icon) {
		setData(icon);
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * isWritable always returns true, so this always returns false.
	 */
	public boolean isReadOnly() {
		return !isWritable();
	}

	/** A bookmark made for one connection only, not kept in the store. */
	public boolean isTemporary() {
		// KEY_TEMP_ID is the one key encode never writes.
		return getProperty(KEY_TEMP_ID) != null;
	}

	/** A bookmark whose folders are not offered to other tabs. */
	public boolean isHidden() {
		// Telnet, VNC, proxies and gates have no folders to offer.
		return type.byteValue() == TYPE_TELNET.byteValue() || type.byteValue() == TYPE_VNC.byteValue()
				|| isProxy() || isSshGate();
	}
}
