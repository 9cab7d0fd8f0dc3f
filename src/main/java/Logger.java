/*
 * Keeps an in-memory, process-wide log as a linked list of LogEntry nodes capped at maxStoreSize,
 * and can forward each line to SettingsStore.app. A Logger instance carries only a class name; the
 * level, the list and the counters are static, so one setLevel call affects every logger. The
 * level methods check logLevel and then call the synchronized writeEntry, which formats a
 * timestamped line and either appends a node or, when the list is full, drops the oldest one.
 * snapshotEntries copies the list into arrays that getEntryMessages returns until the next
 * snapshot.
 */
import java.util.Calendar;
import java.util.Date;

public class Logger {

	private static int maxStoreSize= 200;

	/**
	 * One shared Calendar; writeEntry is synchronized, so only one thread sets its time at a time.
	 */
	private static final Calendar calendar= Calendar.getInstance();

	private String className= null;
	
	// 0 trace, 1 debug, 2 info, 3 warn, 4 error, 5 off
	private static int logLevel= 5;

	private static boolean forwardEnabled= false;

	private static int entryCount= 0;
	private static LogEntry firstEntry= null;
	private static LogEntry lastEntry= null;

	private static String[] entryMessages= null;
	private static long[] entryTimes= null;
	
	private Logger(String className) {
		this.className= className;
	}

	public final static synchronized void snapshotEntries() {
		
		// The arrays are sized from entryCount, and the length check in the loop stops the walk at
		// that size.
		entryMessages= new String[entryCount];
		entryTimes= new long[entryCount];
		
		int i= 0;
		LogEntry entry= firstEntry;
		while (entry != null && i < entryMessages.length) {
			entryMessages[i]= LogEntry.getMessage(entry);
			entryTimes[i++]= LogEntry.getTime(entry);
			
			entry= LogEntry.getNext(entry);
		}
	}
	
	public final static synchronized String[] getEntryMessages() {
		// Returns null before the first snapshot, and the same array until the next one, so lines
		// logged later do not appear.
		return entryMessages;
	}
	
	/**
	 * A level is enabled when logLevel is at or below its number. For example, level 2 enables
	 * info, warn and error, but not debug or trace.
	 */
	public final boolean isDebugEnabled() {

		return logLevel <= 1;
	}

	// ---------------------------------------------------------------------

	public final boolean isErrorEnabled() {

		return logLevel <= 4;
	}

	// ---------------------------------------------------------------------

	public final boolean isInfoEnabled() {

		return logLevel <= 2;
	}

	// ---------------------------------------------------------------------

	public final boolean isWarnEnabled() {

		return logLevel <= 3;
	}

	// ---------------------------------------------------------------------

	public final boolean isTraceEnabled() {

		return logLevel <= 0;
	}

	// ---------------------------------------------------------------------

	public final static Logger getLogger(Class forClass) {

		// Makes a new Logger on every call; instances share all state except the class name.
		return new Logger(forClass.getName());
	}

	// ---------------------------------------------------------------------

	public void trace(String message) {

		if (logLevel <= 0) {
			writeEntry(0, className, message, null);
		}
	}

	// ---------------------------------------------------------------------

	public void debug(String message) {

		if (logLevel <= 1) {
			writeEntry(1, className, message, null);
		}
	}

	// ---------------------------------------------------------------------

	public void info(String message) {

		if (logLevel <= 2) {
			writeEntry(2, className, message, null);
		}
	}

	// ---------------------------------------------------------------------

	public void warn(String message) {

		if (logLevel <= 3) {
			writeEntry(3, className, message, null);
		}
	}

	// ---------------------------------------------------------------------

	public void error(String message) {

		if (logLevel <= 4) {
			writeEntry(4, className, message, null);
		}
	}

	// ---------------------------------------------------------------------

	public void debugCause(String message, Throwable cause) {

		if (logLevel <= 1) {
			writeEntry(1, className, message, cause);
		}
	}

	// ---------------------------------------------------------------------

	public void warnCause(String message, Throwable cause) {

		if (logLevel <= 3) {
			writeEntry(3, className, message, cause);
		}
	}

	// ---------------------------------------------------------------------

	public void errorCause(String message, Throwable cause) {

		if (logLevel <= 4) {
			writeEntry(4, className, message, cause);
		}
	}

	// ---------------------------------------------------------------------

	public static void setForwardEnabled(boolean enable) {

		forwardEnabled= enable;
	}

	// ---------------------------------------------------------------------

	public static synchronized void reset() {
		
		firstEntry= null;
		lastEntry= null;

		entryCount= 0;
	}
	
	// ---------------------------------------------------------------------

	public static void setLevel(int level) {
		
		logLevel= level;
		
		// The change is logged at info level only when the new level still shows info, that is 0,
		// 1 or 2. At 5 nothing is written.
		if (level <= 2) {
			writeEntry(2, Logger.class.getName(), "new log level: "+ level, null);
		}
	}
	
	// ---------------------------------------------------------------------

	public static int getLevel() {
		
		return logLevel;
	}

	// ---------------------------------------------------------------------

	static private synchronized void writeEntry(final int level, final String className, final String message, final Throwable cause) {

		// Level 5 means off. Other values above 4 reach the default branches below and also return
		// without storing.
		if (level == 5) {
			return;
		}

		calendar.setTime(new Date());
		
		String entry;
		// The fields are not zero-padded, so 9:05:03 renders as 9:5:3.
		String timeStamp= calendar.get(Calendar.HOUR_OF_DAY) + ":"+ calendar.get(Calendar.MINUTE) + ":"+ calendar.get(Calendar.SECOND) +" ";
		if (cause == null) {
			switch (level) {
				case 0:
					entry= "TRACE ("+ className +") "+ message;
					break;
				case 1:
					entry= "DEBUG ("+ className +") "+ message;
					break;
				case 2:
					entry= "INFO ("+ className +") "+ message;
					break;
				case 3:
					entry= "WARN ("+ className +") "+ message;
					break;
				case 4:
					entry= "ERR ("+ className +") "+ message;
					break;
				default:
					return;
			}
			
			entry= timeStamp + entry;
		}
		else {
			switch (level) {
				case 0:
					entry= "TRACE ("+ className +") "+ message + " Cause: "+ cause.getClass().getName() + "|" + cause.toString();
					break;
				case 1:
					entry= "DEBUG ("+ className +") "+ message + " Cause: "+ cause.getClass().getName() + "|" + cause.toString();
					break;
				case 2:
					entry= "INFO ("+ className +") "+ message + " Cause: "+ cause.getClass().getName() + "|" + cause.toString();
					break;
				case 3:
					entry= "WARN ("+ className +") "+ message + " Cause: "+ cause.getClass().getName() + "|" + cause.toString();
					break;
				case 4:
					entry= "ERR ("+ className +") "+ message + " Cause: "+ cause.getClass().getName() + "|" + cause.toString();
					break;
				default:
					return;
			}
			
			entry= timeStamp + entry;
		}

		// A cap of zero or less is rejected before anything is stored.
		if (maxStoreSize <= 0) {
			throw new RuntimeException("invalid logstore size " + maxStoreSize);
		}

		// The first entry starts the list and sets entryCount to 1.
		if (firstEntry == null) {
			firstEntry= new LogEntry(entry, System.currentTimeMillis(), null);
			lastEntry= firstEntry;

			entryCount++;
		}
		else if (entryCount == maxStoreSize) {
			// Delete first entry
			firstEntry= LogEntry.getNext(firstEntry);
			
			// When full, firstEntry has just moved past the oldest node. The node from
			// LogEntry.takeHead is unlinked, given the new message and time, and linked after
			// lastEntry. entryCount is not incremented, so it stays at maxStoreSize, for example
			// 200.
			LogEntry newEntry= LogEntry.takeHead(firstEntry);
			
			LogEntry.setPrevious(newEntry, null);
			LogEntry.setNext(newEntry, (LogEntry) null);
			
			LogEntry.setMessage(newEntry, entry);
			LogEntry.setTime(newEntry, System.currentTimeMillis());
			
			LogEntry.setNext(lastEntry, newEntry);
			LogEntry.setPrevious(newEntry, lastEntry);
			
			lastEntry= newEntry;
		}
		else {
			// Add new log entry
			LogEntry newEntry= new LogEntry(entry, System.currentTimeMillis(), null);
			
			// Below the cap, a fresh node is appended at the tail and the count grows by one.
			LogEntry.setNext(lastEntry, newEntry);
			LogEntry.setPrevious(newEntry, lastEntry);
			
			lastEntry= newEntry;

			entryCount++;
		}

		// Forwarding happens inside the synchronized method, after the entry is stored.
		if (forwardEnabled) {
			SettingsStore.app.appendLog(entry);
		}
	}
}
