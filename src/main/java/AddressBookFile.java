/*
 * Keeps named values in a table and records every change in a second table, so that a subclass's
 * update can persist only what changed; static helpers encode and decode entries in a tagged
 * binary format. putValue, getKeys and setCipher all synchronize on changedValues, which guards
 * both tables. setCipher marks every key as changed and calls update directly, while schedule
 * hands this object to the app timer with no delay, and run calls update. connect calls the
 * subclass's doConnect before it sets the connected flag. Strings, byte arrays and string arrays
 * pass through the cipher when one is given; nested tables pass it down to their own entries.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named key/value store; values can be serialized, optionally through a cipher
 */

public abstract class AddressBookFile implements Runnable {

    protected String name = null;

    /**
     * Stored in changedValues in place of a null value, because a Hashtable cannot hold null, so a
     * removal is still recorded as a change.
     */
    protected final static byte[] nullMarker = new byte[1];

    /**
     * Current key/value pairs. Keys are Strings, and putValue restricts the value types.
     */
    protected final Hashtable values = new Hashtable();

    /**
     * Replaced by setCipher, which then marks every value as changed so it can be written again
     * under the new cipher.
     */
    protected Crypter cipher = null;

    /**
     * Becomes true only when doConnect returns without throwing; the shown code never resets it.
     */
    private boolean connected = false;
    
    /**
     * Maps each changed key to its new value or to nullMarker. It is also the monitor that guards
     * both this table and values.
     */
    protected final Hashtable changedValues = new Hashtable();

    public AddressBookFile(String name, Crypter cipher) {
        this.name = name;
        this.cipher = cipher;
    }

    public final boolean isConnected() {
        return this.connected;
    }
    
    public final void setCipher(Crypter cipher) {
        // The cipher swap and the marking of keys happen under one lock, so a putValue cannot slip
        // in between and be missed by the update.
        synchronized(this.changedValues) {
            this.cipher = cipher;
            // getKeys locks changedValues again; Java monitors are reentrant, so this does not
            // block the thread that already holds it.
            String[] keys = getKeys();
            int l = keys.length;
            for(int i=0; i<l; i++) {
                this.changedValues.put(keys[i], this.values.get(keys[i]));
            }
            // update runs on the calling thread while the lock is still held.
            update();
        }
    }

    public abstract void doConnect() throws ConnectionException;

    public final void connect() throws ConnectionException {
        // If doConnect throws, the next line is skipped and connected stays false.
        this.doConnect();
        this.connected = true;
    }

    public final Object getValue(String key) {
        return this.values.get(key);
    }

    public final void putValue(String key,Object value) {
        // Only String, byte[], Integer, Long, Hashtable and null are accepted, so a String[] is
        // rejected here even though writeEntry can encode one.
        if(!(value instanceof String) && !(value instanceof byte[]) && !(value instanceof Integer) && !(value instanceof Long) && value != null && !(value instanceof Hashtable)) {
            throw new IllegalArgumentException("incompatible value: " + value.getClass().getName());
        }
        synchronized(this.changedValues) {
            if(value == null) {
                // The key leaves values, but the change is kept as nullMarker.
                value = AddressBookFile.nullMarker;
                this.values.remove(key);
            } else {
                this.values.put(key,value);
            }
            this.changedValues.put(key,value);
        }
    }

    public final String[] getKeys() {
        String[] keys = null;
        synchronized(this.changedValues) {
            // The array is sized and filled under the same lock that writers take, so the
            // enumeration yields exactly values.size() keys.
            keys = new String[this.values.size()];
            Enumeration e = this.values.keys();
            for(int i=0; i<keys.length; i++) {
                keys[i] = (String)e.nextElement();
            }
        }
        return keys;
    }

    public final void schedule() {
        // Wraps this object in a ScheduledTask and schedules it with zero delay on the application
        // timer.
        SettingsStore.app.getTimer().schedule(new ScheduledTask(this),0L);
    }

    public abstract void update();
    
    
    /**
     * Decodes one entry at the reader's current position and returns it as {key, value}. The
     * layout is a key length, the key bytes, a type byte, and then type data. Types 0 to 3 carry
     * their own length int. Example: an Integer entry has type 0, then length 4, then four value
     * bytes, and the reader skips 4 after decoding them. For types 4 and 5 the nested reader
     * consumes its own bytes.
     */
    public static final Object[] readEntry(ByteArrayInput reader, Crypter cipher) throws ConnectionException, IOException, AppException {
        
        // get the buffer
        byte[] buffer = reader.getBuffer();
        
        Object key = null;
        Object val = null;
        
        // {1} key      : ([length] name)
        int length = ByteUtil.readInt(reader);
        // The key is decoded in place from the shared buffer, so the reader must be advanced by
        // hand with skip.
        key = ByteUtil.decodeString(buffer,reader.getPosition(),length);
        reader.skip( length );
        
        // {2} value    : ([type] data)
        byte type = buffer[reader.getPosition()];
        reader.skip(1);
        switch(type) {
            
            case 0: { // integer
                int len = ByteUtil.readInt(reader);
                // The value is read at its fixed width, but the reader advances by the stored
                // length.
                val = new Integer( ByteUtil.getInt(buffer,reader.getPosition()) );
                reader.skip( len );
                break;
            }
            
            case 1: { // long
                int len = ByteUtil.readInt(reader);
                val = new Long( ByteUtil.getLong(buffer,reader.getPosition()) );
                reader.skip( len );
                break;
            }
            
            case 2: { // string
                int len = ByteUtil.readInt(reader);
                if(cipher != null) {
                    // The decrypted copy is decoded whole, while the reader still skips the
                    // encrypted length len.
                    byte[] data = cipher.decrypt( buffer, reader.getPosition(), len );
                    val = ByteUtil.decodeString(data,0,data.length);
                }
                else {
                    val = ByteUtil.decodeString(buffer,reader.getPosition(), len);
                }
                reader.skip( len );
                break;
            }
            
            case 3: { // byte[]
                int len = ByteUtil.readInt(reader);
                // A zero-length array never reaches the cipher and becomes an empty array.
                if (cipher != null && len > 0) {
                    val = cipher.decrypt( buffer, reader.getPosition(), len );
                } else {
                    byte[] data = new byte[len];
                    System.arraycopy( buffer, reader.getPosition(), data, 0, data.length );
                    val = data;
                }
                reader.skip( len );
                break;
            }
            
            case 4: { // String[]
                val = AddressBookFile.readStringArray(reader,cipher);
                break;
            }
            
            case 5: { // Hashtable
                val = readTable(reader,cipher);
                break;
            }
            
            default: {
                // An unknown type aborts the whole read, leaving the reader just past the type
                // byte.
                throw new RuntimeException("data corrupt, or unknown type: " + type);
            }
                    
            
        }
        
        return new Object[] { key, val };
        
    }
    
    /**
     * Writes the layout that readEntry parses. The type codes are 0 Integer, 1 Long, 2 String, 3
     * byte[], 4 String[] and 5 Hashtable. For strings and byte arrays the length is written after
     * encryption, so it matches the bytes that follow.
     */
    public static final void writeEntry(String key, Object value, ByteBuilder bbstream, Crypter cipher) throws ConnectionException, IOException, AppException {
        
        byte[] bkey = ByteUtil.encodeString(key);
        ByteUtil.writeInt(bkey.length,bbstream); // length prefix
        bbstream.write(bkey);
        
        byte[] bare = null;
        // string
        if(value instanceof String) { 
            bbstream.write(2);
            bare = ByteUtil.encodeString((String)value);
            if (cipher != null) {
                bare = cipher.encrypt(bare, 0, bare.length);
            }
            ByteUtil.writeInt( bare.length, bbstream ); // length
            bbstream.write( bare );
        }
        
        // int
        else if (value instanceof Integer) { 
            bbstream.write(0);
            // The four-byte field gets an explicit length of 4, so readEntry's skip advances
            // exactly past it.
            bare = new byte[4];
            ByteUtil.putInt( ((Integer)value).intValue(), bare, 0 );
            ByteUtil.writeInt( bare.length, bbstream ); // length
            bbstream.write(bare);
        }
        
        // long
        else if (value instanceof Long) {
            bbstream.write(1);
            bare = new byte[8];
            ByteUtil.putLong( ((Long)value).longValue(), bare, 0 );
            ByteUtil.writeInt( bare.length, bbstream ); // length
            bbstream.write(bare);
        }
        
        // byte[]
        else if (value instanceof byte[]) {
            bbstream.write(3);
            bare = (byte[])value;
            if(cipher != null) {
                bare = cipher.encrypt(bare,0,bare.length);
            }
            ByteUtil.writeInt( bare.length, bbstream );
            bbstream.write( bare );
        }
        
        // Hashtable
        else if (value instanceof Hashtable) {
            bbstream.write(5);
            // The nested table is written recursively; each of its entries uses the same cipher.
            writeTable((Hashtable)value,bbstream,cipher);
        }
        
        // String[]
        else if(value instanceof String[]) {
            bbstream.write(4);
            String[] strings = (String[])value;
            writeStringArray(strings,bbstream,cipher);
        }
        
        // ...unknown
        else {
            throw new RuntimeException("invalid type " + value.getClass().getName());
        }
        
    }
    
    /**
     * Writes a marker byte of 1, the entry count, and then each entry. Example: a table with two
     * keys gives byte 1, int 2, then two encoded entries. The count is taken just before
     * enumerating, so the table must not change during the write.
     */
    public static final void writeTable(Hashtable table,ByteBuilder bbstream,Crypter cipher) throws IOException, ConnectionException, AppException {

        Enumeration keys = table.keys();
        int tableSize = table.size();
        bbstream.write( 1 );
        
        // number of records
        ByteUtil.writeInt( tableSize, bbstream ); 
        
        // key/val entries
        for(int i=0; i<tableSize; i++) {
            String key = (String)keys.nextElement();
            writeEntry( key, table.get(key), bbstream, cipher );
        }

    }
    
    
    public static final Hashtable readTable(ByteArrayInput reader,Crypter cipher) throws IOException, ConnectionException, AppException {
        // Skips writeTable's marker byte without checking its value.
        reader.skip( 1 );
        int tableSize = ByteUtil.readInt(reader);
        // A negative count yields an empty table rather than an error.
        if(tableSize < 0) {
            return new Hashtable(4);
        }
        // A capacity of twice the count keeps the load factor low while the entries are added.
        Hashtable table = new Hashtable(tableSize * 2);
        for(int i=0; i<tableSize; i++) {
            Object[] entry = AddressBookFile.readEntry(reader,cipher);
            table.put(entry[0],entry[1]);
        }
        return table;
    }
    
    /**
    Format: [ num (int) ] ([ length (int) ][ data (bytes) ]) * num
     */
    public static final String[] readStringArray(ByteArrayInput bbstream,Crypter cipher) throws IOException, AppException {
        // Skips the marker byte. With a cipher, the rest is one length-prefixed encrypted block.
        // The outer reader is moved past the block first, so the caller continues after it, and
        // the strings are then read from a new reader over the decrypted bytes.
        bbstream.skip( 1 );
        if(cipher != null) {
            int len = ByteUtil.readInt(bbstream);
            int off = bbstream.getPosition();
            bbstream.skip( len );
            byte[] data = bbstream.getBuffer();
            bbstream = new ByteArrayInput(cipher.decrypt(data ,off,len));
        }
        // A negative count yields an empty array.
        int size = ByteUtil.readInt(bbstream);
        if(size < 0) {
            return new String[0];
        }
        String[] strings = new String[size];
        for(int i=0; i<size; i++) {
            int len = ByteUtil.readInt(bbstream);
            // Each string is decoded in place from whatever buffer the reader wraps, either the
            // original or the decrypted copy.
            String str = ByteUtil.decodeString( bbstream.getBuffer(),bbstream.getPosition(),len );
            bbstream.skip( len );
            strings[i] = str;
        }
        return strings;
    }
    
    /**
    Format: [ num (int) ](*)
    (*) = if not encrypted
            ([ length (int) ][ data (bytes) ]) * num
    (*) = if encrypted
            ([ length (int) ][ encrypted data (bytes) ])
    */
    public static final void writeStringArray(String[] strings,ByteBuilder bbstream,Crypter cipher) throws IOException, AppException {
        
        // A null array is written as zero strings, so it reads back as an empty array rather than
        // null.
        int size = (strings == null) ? 0 : strings.length;
        bbstream.write( 1 ); // string array marked
        
        if (cipher != null) {
            
            // The count and all strings are built in memory and encrypted as a single unit,
            // matching readStringArray's single decrypt.
            ByteBuilder eb = new ByteBuilder(128);
            ByteUtil.writeInt( size, eb );
            for(int i=0; i<size; i++) {
                byte[] data = ByteUtil.encodeString(strings[i]);
                ByteUtil.writeInt( data.length, eb );
                eb.write(data);
            }
            // eb.size() limits the encryption to the bytes actually written, since the builder's
            // buffer may be larger.
            byte[] encrypted = cipher.encrypt(eb.getBuffer(),0,eb.size());
            ByteUtil.writeInt( encrypted.length, bbstream );
            bbstream.write( encrypted );
            
        } else {
        
            ByteUtil.writeInt( size, bbstream );
            for(int i=0; i<size; i++) {
                byte[] data = ByteUtil.encodeString(strings[i]);
                ByteUtil.writeInt( data.length, bbstream );
                bbstream.write(data);
            }
            
        }
        
    }


    /**
     * Lets the object run as a Runnable; all it does is call update.
     */
    public void run() {
        update();
    }
    
}
