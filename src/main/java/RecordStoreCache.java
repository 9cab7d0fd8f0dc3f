/*
 * Keeps a key-value store in a RecordStore. Load reads every record into the inherited values map,
 * decoding each with readEntry and remembering which record id holds each key. Save writes pending
 * changedValues back, deleting, adding or overwriting records through that id map. Each call opens
 * the store, works through it and closes it in a finally block, and the DataStore methods delegate
 * to these and to inherited helpers.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Store implementation with data stored in a RecordStore.
 *  
 */
public class RecordStoreCache extends AddressBookFile implements DataStore {
	private static Logger log = Logger.getLogger(RecordStoreCache.class);
	private void logError(String txt, Throwable t) {
	}
	
	/**
	 * Maps each key to the Integer id of the record holding it; load fills it and save keeps it in
	 * step with adds and deletes.
	 */
	private Hashtable recordIds=new Hashtable();//<String fid, Integer recordId>

	/**
	 * Set only when a load runs to the end without an exception; nothing here resets it.
	 */
	private boolean loaded=false;

	public RecordStoreCache(String storeName, Crypter valueReader) {
		super(storeName,valueReader);
		if(log.isTraceEnabled()) log.trace(getClass().getName()+" init");
	}

	/**
	 * Read contents of store into memory.
	 */
	public void load() {
		// Starting from an empty map means keys no longer in the store do not survive a reload.
		values.clear();;
		RecordStore working=null;
		RecordEnumeration re=null;
		ByteArrayInput in=null;
		try {
			working=openStore(name);

			re=working.enumerateRecords(null,null,false);
			int size=-1;
			// One buffer is reused for every record and grows to the largest record seen, and size
			// bounds the read so leftover bytes from an earlier, longer record are ignored.
			int workingBufLen=128;
			byte[] workingBuf=new byte[workingBufLen];
			
			while (re.hasNextElement()) {
				int id=re.nextRecordId();
				size=working.getRecordSize(id);
				
				// A 300-byte record replaces the 128-byte buffer; a 2-byte record is deleted and
				// skipped, since under 3 bytes it is treated as too small to hold an entry.
				if(size>workingBuf.length) {
					workingBuf=new byte[size];
				} else if(size<3) {
					if(log.isDebugEnabled())
							log.debug("entry too small, removing: "+id);
					working.deleteRecord(id);
					continue;
				}
				working.getRecord(id,workingBuf,0);

				// One input object is created and then pointed at the buffer again for each
				// record.
				if(in==null) {
					in=new ByteArrayInput(workingBuf,0,size);
				} else {
					in.setRange(workingBuf,0,size);
				}

				// readEntry yields the key at index 0 and the value at index 1.
				Object[] item=readEntry(in,cipher);
				values.put(item[0],item[1]);
				recordIds.put(item[0],new Integer(id));
			}
			loaded=true;
		} catch(Exception e) {
			logError(null,e);
			e.printStackTrace();
			log.warnCause("Failed to load store: "+name,e);
		} finally {
			// Runs on failure too, so the store is closed and the enumeration destroyed either
			// way.
			closeStore(working);
			if(re!=null) re.destroy();
		}
	}
	/**
	 * Delegate method to open the store.
	 * @param recordStoreName
	 * @return RecordStore instance.
	 * @throws ConnectionException
	 */
	private final RecordStore openStore(String recordStoreName)
			throws ConnectionException {
		RecordStore result=null;
		// Marks a failed open so the finally block closes a store that was opened but not
		// returned; on success the caller owns the store and must close it.
		boolean errorOnException=false;
		try {
			result=RecordStore.openRecordStore(recordStoreName,true,
					RecordStore.AUTHMODE_PRIVATE,true);

			// A null result becomes an IOException, which the Throwable branch rewraps as a
			// ConnectionException.
			if(result==null) throw new IOException("Null RecordStore!");
			if(log.isDebugEnabled()) {
				log.debug("record store open "+recordStoreName);
			}
			return result;
		} catch(final RecordStoreFullException rsfe) {
			errorOnException=true;
			throw new ConnectionException(Messages.getInstance().getString(
					192),"RecordStore full.",rsfe);
		} catch(final Throwable e) {
			errorOnException=true;
			throw new ConnectionException(Messages.getInstance().getString(
					192),"RecordStore problem.",e);
		} finally {
			if(errorOnException&&result!=null) {
				try {
					result.closeRecordStore();
				} catch(Exception e) {
					log.errorCause("unexpected: ",e);
				} catch(Error e) {
					log.errorCause("unexpected: ",e);
				}
			}
		}
	}

	/**
	 * A null store is only logged, and errors while closing are logged rather than rethrown.
	 */
	private final void closeStore(RecordStore store) {
		try {
			if(store!=null) store.closeRecordStore();
			else if(log.isDebugEnabled()) log.debug("cannot close null recordstore");
		} catch(Exception e) {
			logError("problem closing",e);
			log.errorCause("closing recordstore failed",e);
		} catch(Error e) {
			logError("problem closing",e);
			log.errorCause("closing recordstore failed",e);
		}
	}

	/**
	 * Write any changes to the backend.
	 */
	public void save() {
		// Holds the changedValues lock for the whole write, so code synchronized on that map
		// cannot change it mid-save.
		synchronized(changedValues) {
			RecordStore working=null;
			ByteBuilder builder=new ByteBuilder(256);
			Object value=null;
			int updated=0;
			String fid=null;
			Integer oldId=null;

			try {
				working=openStore(name);

				Enumeration e=changedValues.keys();
				int id;

				while(e.hasMoreElements()) {
					fid=(String)e.nextElement();
					value=changedValues.get(fid);

					// The null marker means deletion: the key leaves memory, and its record is
					// deleted only if one is known.
					if(value==AddressBookFile.nullMarker) {
						values.remove(fid);
						if(recordIds.containsKey(fid)) {
							working.deleteRecord((Integer)recordIds.get(fid));
							recordIds.remove(fid);
							if(log.isTraceEnabled())
								log.trace("removed: "+fid);
						}
					} else {
						builder.reset();
						writeEntry(fid,value,builder,cipher);
						oldId=(Integer)recordIds.get(fid);
						
						// A new key gets a new record whose id is remembered; a known key is
						// overwritten in place.
						if(oldId==null) {
							id=working.addRecord(builder.getBuffer(),0,builder.size());
							recordIds.put(fid,new Integer(id));
							if(log.isTraceEnabled())
								log.trace("added: "+fid);
						} else {
							working.setRecord(oldId.intValue(),builder.getBuffer(),0,
									builder.size());
							if(log.isTraceEnabled())
								log.trace("updated: "+fid);
						}
					}
					// Counts every pending entry, including deletions of keys that had no record.
					updated++;
				}

				// Cleared only after every entry is written; after an exception all pending
				// changes remain, so a later save writes them again.
				changedValues.clear();

				if(log.isDebugEnabled()) {
					log.debug("values updated: "+updated);
				}
			} catch(Exception e) {
				logError("problem save direct",e);
				e.printStackTrace();
				log.warnCause("Failed to save store: "+name,e);
			} finally {
				if(working!=null) closeStore(working);
			}
		}
	}

	public void doConnect() {
		load();
	}

	public void update() {
		save();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public Object get(String key) {
		return getValue(key);
	}

	public void put(String key, Object value) {
		putValue(key, value);
	}

	public void flush() {
		// Flushing only calls the inherited schedule and does not save directly.
		schedule();
	}

	public void setCrypter(Crypter crypter) {
		setCipher(crypter);
	}

}
