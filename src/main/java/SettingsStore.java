/*
 * Static facade over a single DataStore that holds every application setting under string keys.
 * init must run first: it assigns the store, loads it, fills in missing defaults and only then
 * marks itself initialized. Until then, getValue returns null and the put methods do nothing. The
 * class also holds the in-memory session key, zeroing the old array whenever it is replaced, and a
 * menu-key table under "_74" whose entries map a label to {value, "1" or "0"}.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsStore {
	/**
	 * Becomes true only after init has loaded the store and applied defaults; setWaitFlag checks
	 * it before reading settings.
	 */
	private static boolean initialized = false;
	public static String settingsName = "pssettings";
	/**
	 * Session key set by the password code; it lives only in memory and is zeroed when replaced.
	 */
	private static byte[] keyBytes = null;
	private static DataStore store = null;
	/**
	 * The application instance that the static helpers call back into, for example for getConfig
	 * and createReader; initDefaults needs it to be set first.
	 */
	public static Application app = null;
	public static AppHandler handler = null;
	/**
	 * propertyNames and propertyValues are parallel arrays filled once when the class loads.
	 */
	private static String[] propertyNames = null;
	private static String[] propertyValues = null;

	/**
	 * Writes a value only for keys that are missing, so existing user values survive. save runs
	 * only if at least one key that sets changed was missing; values for the other keys stay in
	 * memory until a later save.
	 */
	public static final void initDefaults() throws OperationException {
		boolean changed = false;
		if (store.get("_30") == null) {
			// Salt "_30" is 32 random bytes from the application's Encryptor, created once and
			// then reused for every password key derivation.
			byte[] k = new byte[32];
			app.getConfig().fillRandom(k);
			store.put("_30", k);
			changed = true;
		}
		if (store.get("_82") == null) {
			store.put("_82", new Integer(0));
		}
		if (store.get("_77") == null) {
			store.put("_77", new Integer(1));
		}
		if (store.get("_69") == null) {
			store.put("_69", new Integer(0));
		}
		if (store.get("_70") == null) {
			store.put("_70", "");
		}
		if (store.get("_71") == null) {
			store.put("_71", new Integer(2048));
		}
		if (store.get("_72") == null) {
			store.put("_72", new Integer(1));
		}
		if (store.get("_73") == null) {
			store.put("_73", new Hashtable(5));
		}
		if (store.get("_74") == null) {
			// Each entry maps a menu label to {key sequence, active flag "1" or "0"}, the same
			// shape putMenuKey writes.
			Hashtable keys = new Hashtable(10);
			store.put("_74", keys);
			keys.put("CTRL", new String[] { "\\c", "0" });
			keys.put("ALT/ESC", new String[] { "\\e", "0" });
			keys.put("ENTER", new String[] { "", "1" });
			keys
					.put("screen reatt.", new String[] {
							"screen -r", "1" });
			keys.put("screen new",
					new String[] { "\\cac", "1" });
			keys.put("screen next",
					new String[] { "\\can", "1" });
			keys.put("screen list",
					new String[] { "\\caw", "1" });
			keys.put("screen deatt.",
					new String[] { "\\cad", "1" });
		}
		if (store.get("_75") == null) {
			// Defaults differ by platform here and at "_67", chosen by ByteUtil.isMobile.
			if (ByteUtil.isMobile()) {
				store.put("_75", new Integer(6));
			} else {
				store.put("_75", new Integer(3));
			}
		}
		if (store.get("_76") == null) {
			store.put("_76", "1.5");
		}
		if (store.get("_68") == null) {
			store.put("_68", new Integer(0));
		}
		if (store.get("_67") == null) {
			if (ByteUtil.isMobile()) {
				store.put("_67", new Integer(0));
			} else {
				store.put("_67", new Integer(1));
			}
		}
		if (store.get("_78") == null) {
			store.put("_78", new byte[0]);
		}
		if (store.get("_79") == null) {
			store.put("_79", new Integer(1));
		}
		if (store.get("_80") == null) {
			store.put("_80", new Integer(1));
		}
		if (store.get("_81") == null) {
			store.put("_81", new Integer(0));
		}
		if (store.get("_66") == null) {
			store.put("_66", new Hashtable(5));
		}
		if (store.get("_65") == null) {
			store.put("_65", new Integer(20));
		}
		if (store.get("_64") == null) {
			store.put("_64", "US");
		}
		if (store.get("_62") == null) {
			store.put("_62", new Integer(0));
		}
		if (store.get("_61") == null) {
			store.put("_61", new Integer(-1));
		}
		if (store.get("_60") == null) {
			store.put("_60", new Integer(1));
		}
		if (store.get("_59") == null) {
			store.put("_59", new Integer(15));
		}
		if (store.get("_58") == null) {
			store.put("_58", new Integer(ByteUtil.hasColor() ? 1 : 0));
		}
		if (store.get("_57") == null) {
			store.put("_57", new Integer(0));
		}
		if (store.get("_56") == null) {
			store.put("_56", new Integer(1));
		}
		if (store.get("_55") == null) {
			store.put("_55", new Integer(0));
		}
		if (store.get("_54") == null) {
			store.put("_54", new Integer(0));
		}
		if (store.get("_53") == null) {
			store.put("_53", new Hashtable());
		}
		if (store.get("_52") == null) {
			store.put("_52", new byte[32]);
		}
		if (store.get("_50") == null) {
			store.put("_50", new Integer(0));
		}
		if (store.get("_49") == null) {
			store.put("_49", new Integer(0));
		}
		if (store.get("_48") == null) {
			store.put("_48", new Integer(0));
		}
		if (store.get("_47") == null) {
			store.put("_47", new Integer(1));
		}
		if (store.get("_46") == null) {
			store.put("_46", new Integer(1));
		}
		if (store.get("_45") == null) {
			store.put("_45", new Integer(0));
		}
		if (store.get("_44") == null) {
			store.put("_44", new Integer(0));
			changed = true;
		}
		if (store.get("_43") == null) {
			store.put("_43", "NONE");
			changed = true;
		}
		// An empty "_42" means no license is installed, which checkLicense reports as -1.
		if (store.get("_42") == null) {
			store.put("_42", new byte[0]);
			changed = true;
		}
		if (store.get("_41") == null) {
			// Stores the current time only when the key is missing, so it keeps the time of the
			// first run that lacked it.
			store.put("_41", new Long(System.currentTimeMillis()));
			changed = true;
		}
		if (store.get("_2") == null) {
			store.put("_2", new Long(30000));
			changed = true;
		}
		if (store.get("_3") == null) {
			store.put("_3", new Integer(100));
			changed = true;
		}
		if (store.get("_6") == null) {
			store.put("_6", new Integer(12));
			changed = true;
		}
		if (store.get("_39") == null) {
			store.put("_39", new Hashtable(5));
			changed = true;
		}
		if (store.get("_40") == null) {
			store.put("_40", new Hashtable(5));
			changed = true;
		}
		if (store.get("_36") == null) {
			store.put("_36", new Integer(5));
			changed = true;
		}
		if (store.get("_23") == null) {
			store.put("_23", new Integer(1));
			changed = true;
		}
		if (store.get("_28") == null) {
			store.put("_28", "");
			changed = true;
		}
		if (store.get("_18") == null) {
			store.put("_18", new Integer(3));
			changed = true;
		}
		if (store.get("_29") == null) {
			store.put("_29", new Integer(1));
			changed = true;
		}
		if (store.get("_31") == null) {
			store.put("_31", new Integer(1));
			changed = true;
		}
		if (store.get("_32") == null) {
			store.put("_32", new Integer(1));
			changed = true;
		}
		if (store.get("_34") == null) {
			// The keypad value depends on the device: 2 on a large screen, otherwise 1.
			int keypad = Device.current().isLargeScreen() ? 2 : 1;
			store.put("_34", new Integer(keypad));
		}
		if (store.get("_35") == null) {
			store.put("_35", new Integer(300));
			changed = true;
		}
		if (store.get("_33") == null) {
			store.put("_33", new Integer(900));
			changed = true;
		}
		if (store.get("_37") == null) {
			store.put("_37", new Integer(15));
			changed = true;
		}
		if (changed) {
			store.save();
		}
	}

	static {
		// Each listed system property is read once; a missing property or any exception leaves a
		// null entry at the same index.
		propertyNames = new String[] {
				"microedition.io.file.FileConnection.version",
				"microedition.configuration", "microedition.locale",
				"microedition.platform", "microedition.encoding",
				"microedition.hostname", "microedition.jtwi.version",
				"microedition.profiles", "file.separator", };
		propertyValues = new String[propertyNames.length];
		for (int i = 0; i < propertyNames.length; i++) {
			try {
				propertyValues[i] = System.getProperty(propertyNames[i]);
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	public static Object[] getDefaults() {
		// Returns the two arrays themselves, names first and values second, inside a new Object
		// array.
		return new Object[] { propertyNames, propertyValues };
	}

	// settingsAccess methods
	public static final byte[] getKeyBytes() {
		return keyBytes;
	}

	public static final void setKeyBytes(byte[] k) {
		// Zeroes the previous key in place before dropping it, so the old bytes do not stay
		// readable through any other reference.
		if (keyBytes != null) {
			for (int i = 0; i < keyBytes.length; i++) {
				keyBytes[i] = 0;
			}
			keyBytes = null;
		}
		keyBytes = k;
	}

	public static final void putInt(String key, int value) {
		// Every put helper silently does nothing when init has not supplied a store.
		if (store == null) {
			return;
		}
		store.put(key, new Integer(value));
	}

	public static final void putTable(String key, Hashtable value) {
		if (store == null) {
			return;
		}
		store.put(key, value);
	}

	public static final void putLong(String key, long value) {
		if (store == null) {
			return;
		}
		store.put(key, new Long(value));
	}

	public static final void putString(String key, String value) {
		if (store == null) {
			return;
		}
		store.put(key, value);
	}

	public static final void putInteger(String key, Integer value) {
		if (store == null) {
			return;
		}
		store.put(key, value);
	}

	public static final void putBytes(String key, byte[] value) {
		if (store == null) {
			return;
		}
		store.put(key, value);
	}

	public static final Object getValue(String key) {
		if (store == null) {
			return null;
		}
		return store.get(key);
	}

	// settingsAccess methods
	/**
	 * Initialize storage instances.
	 * 
	 * @param store2
	 *            the storage wrapper instance to use for settings
	 */
	public static final void init(DataStore store2) throws OperationException {
		// The store is assigned before load and initDefaults so both can use it. If either throws,
		// initialized stays false even though the store is already set.
		store = store2;
		store2.load();
		initDefaults();
		initialized = true;
	}

	public static final boolean isInitialized() {
		return initialized;
	}

	public static Integer getInteger(String key) {
		return (Integer) getValue(key);
	}

	public static boolean getBoolean(String key) {
		// Settings are stored as Integer, and only 1 means true. A missing key throws
		// NullPointerException; a non-Integer value throws ClassCastException.
		return ((Integer) getValue(key)).intValue() == 1;
	}

	public static void putBoolean(String key, boolean value) {
		putInteger(key, new Integer(value ? 1 : 0));
	}

	public static DataStore getStore() {
		return store;
	}

	/**
	 * Get a list of all registered menu keys.
	 */
	public static String[] getMenuKeys() {
		// Copies the table's labels into an array sized by the table and sorts them with
		// ByteUtil.sortStrings.
		Hashtable keys = (Hashtable) SettingsStore.getValue("_74");
		String[] all = new String[keys.size()];
		int i = 0;
		for (Enumeration _keys = keys.keys(); _keys.hasMoreElements();) {
			all[i++] = (String) _keys.nextElement();
		}
		ByteUtil.sortStrings(all);
		return all;
	}

	/**
	 * Count all registered menu keys.
	 */
	public static int countMenuKeys() {
		Hashtable keys = (Hashtable) SettingsStore.getValue("_74");
		return keys.size();
	}

	/**
	 * Remove a single key from the menu.
	 * 
	 * @param key
	 *            the key to remove
	 */
	public static void removeMenuKey(String key) {
		Hashtable keys = (Hashtable) SettingsStore.getValue("_74");
		// Changes only the in-memory table; saveMenuKeys writes it out.
		keys.remove(key);
	}

	/**
	 * Add a menu key.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the key value
	 * @param active
	 *            its active state
	 **/
	public static void putMenuKey(String key, String value, boolean active) {
		Hashtable keys = (Hashtable) SettingsStore.getValue("_74");
		// Stores {value, "1" or "0"} under the label, replacing any earlier entry for it.
		keys.put(key, new String[] { value, active ? "1" : "0" });
	}

	/**
	 * Save menu keys to persistent storage.
	 * 
	 * @param into
	 *            true if storage should be written
	 * @param flush
	 *            true if storage should be flushed
	 */
	public static void saveMenuKeys(boolean into, boolean flush) {
		// Puts the same table back under "_74" so the store holds it. With into false nothing
		// reaches disk; with into true, flush chooses between the store's flush and save.
		putTable("_74",
				(Hashtable) SettingsStore.getValue("_74"));
		if (into) {
			if (flush) {
				SettingsStore.getStore().flush();
			} else {
				SettingsStore.getStore().save();
			}
		}
	}

	public static String[] getMenuKey(String key) {
		// Returns {value, active flag} for the label, or null if it has no entry.
		return (String[]) ((Hashtable) SettingsStore.getValue("_74"))
				.get(key);
	}
}
