import java.io.IOException;

/**
 * Database used for file synchronization.
 * 
 * Each key combines the connection properties with the file path, giving
 * a key specific to the remote endpoint.
 */
public class SyncDatabase extends SyncBase {

    /**
     * Entries are kept sorted by key bytes so indexOf can binary search them; every insert must
     * re-sort or lookups miss entries.
     */
    private static final Logger log = Logger.getLogger(SyncDatabase.class);

    //	collection of sync records
    private ObjectList entries;

    //	buffer used to build keys
    private ByteBuffer comparatorCache;

    //	database storage provider
    private SyncStore store;

    /**
     * Create a new instance. Read all data from the store.
     * 
     * @param store the storage provider
     */
    public SyncDatabase( SyncStore store ) {

        this.store = store;

        // A null read means no stored database yet and gives an empty list; a decompression
        // failure is also treated as empty rather than aborting.
        byte[] content = store.read();

        byte[] decoded;

        //	test if the database is empty
        if ( content == null ) {

            decoded = new byte[ 0 ];

        } else {

            //	decompress data
            try {

                decoded = ByteUtil.decompress( content );

            } catch ( Throwable t ) {

                log.error( "decompression problem" );
                decoded = new byte[ 0 ];
            }
        }

        //	initialize fields
        entries = new ObjectList();
        comparatorCache = new ByteBuffer( 0 );

        //	now parse data
        int pos = 0;
        int n = 0;

        if ( log.isDebugEnabled() ) {

            log.debug( "parsing sync database." );
        }

        // Records are fixed 24-byte slots read in sequence; any parse failure discards every
        // entry, so a partial list is never kept.
        try {

            while ( pos < decoded.length ) {

                entries.add( new SyncEntry( decoded, pos ) );

                // Must match the per-entry size used by serialize, or the next record is read from
                // the wrong offset.
                pos += 24;

                n++;
            }
        } catch ( Throwable t ) {

            log.errorCause( "error parsing database", t );
            entries.clear();
            n = 0;
        }

        if ( log.isDebugEnabled() ) {

            log.debug( "parsed entries: #" + n );
        }
    }

    /**
     * Remove an entry.
     * 
     * @param key the entry to remove
     */
    private void removeEntry( SyncEntry key ) {

        // Removal relies on the sorted order; an entry that is out of place is not found and stays
        // in the list.
        int n = indexOf( key );

        if ( n >= 0 ) {

            entries.removeAt( n );
        }
    }

    /**
     * Updates an entry.
     * 
     * @param fe    the file path
     * @param time  the time
     */
    public void updateEntry( FileEntry fe, long time ) {

        //	timestamp invalid?
        if ( time == -1 ) {

            // -1 also serves as the "not found" result of lookupTime, so it cannot be stored as a
            // real timestamp.
            return;
        }

        //	create key from file entry
        SyncEntry key = createKey( fe, time );
        // Lookup compares key bytes only, so the time passed to createKey does not affect which
        // entry is found.
        long timecheck = lookupTime( key );

        if ( timecheck != time ) {

            //  timestamp has changed, update required
            //	existing key?
            if ( timecheck != -1 ) {

                //  timestamp is known, remove old entry
                removeEntry( key );
            }

            //	set timestamp to current value
            entries.add( key );

            //	restore the sort order
            sort( entries.getElements() );

            // Reads the value back through a fresh key; a mismatch means the sort or the key
            // comparison is inconsistent, so the list can no longer be trusted.
            if ( getTimestamp( fe ) != time ) {

                throw new IllegalStateException( "Corrupted sync database." );
            }
        }
    }

    /**
     * Get the last transfer timestamp for a file.
     * 
     * @param fe the file
     * @return  the timestamp value or -1
     */
    public long getTimestamp( FileEntry fe ) {

        // Time 0 is ignored by the comparison; only the key bytes select the entry.
        return lookupTime( createKey( fe, 0 ) );
    }

    /**
     * Get the index of a key in the keys list.
     * 
     * @param key   the key to search
     * @return  the index or -1 if the key is not contained
     */
    private int indexOf( SyncEntry key ) {

        int L = 0;
        int R = entries.getSize() - 1;

        //	use binary search
        while ( L <= R ) {

            // Shift instead of division keeps the midpoint non-negative for any valid index pair.
            int m = ( L + R ) >> 1;
            SyncEntry mm = ( SyncEntry ) entries.get( m );

            // equals and isLess must agree on the same key bytes, or the search can step past a
            // match.
            if ( key.equals( mm ) ) {

                return m;

            } else if ( isLess( key, mm ) ) {

                R = m - 1;

            } else {

                L = m + 1;
            }
        }

        return -1;
    }

    /**
     * Finds the timestamp for a key.
     * 
     * @param key the key to lookup
     * @return  the timestamp if the key is found, otherwise -1
     */
    private long lookupTime( SyncEntry key ) {

        int n = indexOf( key );

        if ( n < 0 ) {

            return -1;
        }

        key = ( SyncEntry ) entries.get( n );

        return key.getTimestamp();
    }

    /**
     * Comparator.
     * 
     * Compares 2 key objects in binary mode.
     * 
     * @param a first key object
     * @param b second key object
     * @return  true if entry a is less than entry b
     */
    public boolean isLess( Object a, Object b ) {

        // Null sorts after every key: null is never less, and any key is less than null.
        if ( a == null ) {

            return false;
        }

        if ( b == null ) {

            return true;
        }

        byte[] ba = SyncEntry.getKeyBytes( ( SyncEntry ) a );
        byte[] bb = SyncEntry.getKeyBytes( ( SyncEntry ) b );

        // Only the first 16 key bytes are compared, as signed Java bytes, so 0x80..0xFF order
        // below 0x00..0x7F; getKeyBytes must return at least 16 bytes.
        for ( int n = 0; n < 16; n++ ) {

            if ( ba[ n ] < bb[ n ] ) {

                return true;
            }

            if ( ba[ n ] > bb[ n ] ) {

                return false;
            }
        }

        //  equal
        return false;
    }

    /**
     * Construct a sync key.
     * 
     * @return the key
     */
    private SyncEntry createKey( FileEntry fe, long time ) {

        // The key joins host, port, user, base directory and the file path, so the same path on
        // another endpoint gets its own entry.
        Bookmark bm = fe.getFactory().getServer();

        // The shared buffer is reused, so createKey is not reentrant; the bytes are copied out
        // before returning.
        comparatorCache.clear();
        comparatorCache.append( ByteUtil.toBytes( bm.getProperty( Bookmark.KEY_HOST ) ) );
        comparatorCache.append( ByteUtil.toBytes( bm.getProperty( Bookmark.KEY_PORT ) ) );
        comparatorCache.append( ByteUtil.toBytes( bm.getProperty( Bookmark.KEY_USER ) ) );
        comparatorCache.append( ByteUtil.toBytes( bm.getProperty( Bookmark.KEY_BASE_DIR ) ) );
        comparatorCache.append( ByteUtil.toBytes( fe.toString() ) );

        byte[] key = new byte[ comparatorCache.length() ];

        comparatorCache.copyTo( key, 0 );
        return new SyncEntry( key, time );
    }

    /**
     * Serialize records.
     * 
     * @return the compressed sync data
     */
    private byte[] serialize() {

        // Sized for exactly 24 bytes per entry, the same slot size the constructor parses.
        ByteBuilder bo = new ByteBuilder( entries.getSize() * 24 );

        try {

            // After an IOException the remaining entries are skipped, and whatever was written so
            // far is still compressed and stored.
            for ( int n = 0; n < entries.getSize(); n++ ) {

                SyncEntry e = ( SyncEntry ) entries.get( n );
                e.writeTo( bo );
            }
        } catch ( IOException e ) {

            if ( log.isErrorEnabled() ) {

                e.printStackTrace();
                log.errorCause( "problem saving sync database!", e );
            }
        }

        if ( log.isDebugEnabled() ) {

            log.debug( "encoded sync database: " + bo.size() );
        }

        byte[] data = ByteUtil.compress( bo.toByteArray() );

        if ( log.isDebugEnabled() ) {

            if ( bo.size() > 0 ) {

                // Ratio of compressed to raw size, e.g. 2400 raw bytes compressed to 600 logs 25%.
                log.debug( "Compression " + ( ( data.length * 100 ) / bo.size() ) + "%" );
            }
        }

        return data;
    }

    /**
     * Save data to db.
     * 
     * @param autosave  passed to the store on commit
     */
    public void save( boolean autosave ) {

        // The store only receives the data to write and then a commit; the autosave flag goes to
        // the commit unchanged.
        byte[] data = serialize();

        //	write data to store
        store.write( data );

        //	commit
        store.commit( autosave );
    }
}
