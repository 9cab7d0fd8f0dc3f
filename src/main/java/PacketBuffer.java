/***************************************************************************
 * buffer class for packet data.
 ******************************************************************************/
public final class PacketBuffer {
	/**
	 * Intended invariant: 0 <= readPos <= writePos <= buf.length. Writes never grow the array.
	 * Writing past the end throws, so callers check remaining() and call grow() first.
	 */
	static Class classRef;
    private static Logger LOG = Logger.getLogger(PacketBuffer.class);
    public byte[] buf;
    public int writePos;
    public int readPos;

    public PacketBuffer(int size) {
        this.buf = new byte[size];
        this.writePos = 0;
        this.readPos = 0;
    }

    /**
     * The given array is used as storage directly, until grow() replaces it.
     */
    public PacketBuffer(byte[] newBuf) {
        this.buf = newBuf;
        this.writePos = 0;
        this.readPos = 0;
    }

    public PacketBuffer() {
        this(20480);
    }

    /***************************************************************************
     * copy the given count of bytes from the start of the buffer.
     * 
     * @param count
     * @return the copied bytes.
     */
    public byte[] toByteArray(int count) {
        // Copies from index 0, not from readPos. A count larger than buf.length throws.
        byte[] result = new byte[count];
        System.arraycopy(buf, 0, result, 0, count);
        return result;
    }

    /***************************************************************************
     * grow buffer array.
     * 
     * @param extendSize
     */
    public void grow(int extendSize) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("buffer increase: " + buf.length + " + " + extendSize);
        }

        // Positions are kept as they are. Only the capacity grows and the contents are copied
        // over.
        byte[] newBuffer = new byte[buf.length + extendSize];
        System.arraycopy(buf, 0, newBuffer, 0, buf.length);
        buf = newBuffer;
    }

    /***************************************************************************
     * get available writing capacity.
     * 
     * @return the count of free writable bytes.
     */
    public int remaining() {
        // This excludes the already-read space before readPos, which only compact() reclaims.
        return buf.length - writePos;
    }

    /***************************************************************************
     * write single byte.
     * 
     * @param value
     */
    public void putByte(byte value) {
        buf[writePos++] = value;
    }

    /***************************************************************************
     * write array of bytes into buffer.
     * 
     * @param data
     *            the data to be written.
     */
    public void putBytes(byte[] data) {
        System.arraycopy(data, 0, buf, writePos, data.length);
        writePos += data.length;
    }

    /***************************************************************************
     * write bytes with given offset and length into buffer.
     * 
     * @param data
     *            the data to be written.
     * @param off
     *            data start offset
     * @param len
     *            number of bytes to write
     */
    public void putBytes(byte[] data, int off, int len) {
        System.arraycopy(data, off, buf, writePos, len);
        writePos += len;
    }

    /***************************************************************************
     * write bytes and its corresponding length into buffer.
     * 
     * @param data
     */
    public void putPrefixedBytes(byte[] data) {
        putPrefixedBytes(data, 0, data.length);
    }

    /***************************************************************************
     * write bytes and its corresponding length into buffer.
     * 
     * @param data
     * @param off
     * @param len
     */
    public void putPrefixedBytes(byte[] data, int off, int len) {
        // The length goes first as a 4-byte big-endian int. Bytes "abc" become 00 00 00 03 61 62
        // 63.
        putInt(len);
        putBytes(data, off, len);
    }

    /***************************************************************************
     * write integer into buffer.
     * 
     * @param value
     */
    public void putInt(int value) {
        // Big-endian order: 0x01020304 is written as 01 02 03 04.
        buf[writePos++] = (byte) (value >>> 24);
        buf[writePos++] = (byte) (value >>> 16);
        buf[writePos++] = (byte) (value >>> 8);
        buf[writePos++] = (byte) (value);
    }

    /***************************************************************************
     * write long int into buffer.
     * 
     * @param value
     */
    public void putLong(long value) {
        buf[writePos++] = (byte) (value >>> 56);
        buf[writePos++] = (byte) (value >>> 48);
        buf[writePos++] = (byte) (value >>> 40);
        buf[writePos++] = (byte) (value >>> 32);
        buf[writePos++] = (byte) (value >>> 24);
        buf[writePos++] = (byte) (value >>> 16);
        buf[writePos++] = (byte) (value >>> 8);
        buf[writePos++] = (byte) (value);
    }

    /***************************************************************************
     * fake written bytes (skip count of bytes).
     * 
     * @param count
     */
    void skipWrite(int count) {
        // The skipped bytes keep whatever the array already holds at those positions.
        writePos += count;
    }

    /***************************************************************************
     * writes preceded 32-bit number and the number itself.
     * 
     * @param mpData
     */
    public void writeMpi(byte[] mpData) {
        // If the top bit is set, a 0 byte is prepended so the number reads as positive. {0x80}
        // becomes 00 00 00 02 00 80. An empty array throws at mpData[0].
        int len = mpData.length;
        if ((mpData[0] & (0x80)) != 0) {
            ++len;
            putInt(len);
            putByte((byte) 0);
        } else {
            putInt(len);
        }
        putBytes(mpData);
    }

    /***************************************************************************
     * get available data count.
     * 
     * @return the available number of bytes to read.
     */
    public int available() {
        return writePos - readPos;
    }

    /***************************************************************************
     * set read position.
     * 
     * @param pos
     */
    public void setReadPos(int pos) {
        this.readPos = pos;
    }

    /***************************************************************************
     * get a single 64bit number.
     * 
     * @return the read long int.
     */
    public long readLong() {
        // Masking stops the sign of the low int from spreading. A low half of -1 must add
        // 0xFFFFFFFF, not set the upper 32 bits.
        long foo = readInt() & 0xffffffffL;
        long bar = readInt() & 0xffffffffL;
        return foo << 32 | bar;
    }

    /***************************************************************************
     * get a single number.
     * 
     * @return the read integer.
     */
    public int readInt() {
        // Each half is masked before combining, so a negative byte cannot spill its sign into the
        // other bits.
        int bottom = (readUnsignedShort() << 16) & 0xffff0000;
        int top = readUnsignedShort() & 0xffff;
        return bottom | top;
    }

    /***************************************************************************
     * get number as short.
     * 
     * @return the read unsigned short.
     */
    int readUnsignedShort() {
        int bottom = (readByte() << 8) & 0xff00;
        int top = (readByte()) & 0xff;
        return bottom | top;
    }

    /***************************************************************************
     * get byte read.
     * 
     * @return the read byte.
     */
    public int readByte() {
        // Returns 0..255. Reads are bounded only by the array length, not by writePos.
        return (buf[readPos++] & 0xff);
    }

    /***************************************************************************
     * read given count of bytes into buffer.
     * 
     * @param buffer
     */
    public void readBytes(byte[] buffer) {
        System.arraycopy(buf, readPos, buffer, 0, buffer.length);
        readPos += buffer.length;
    }

    /***************************************************************************
     * read given count of bytes into buffer.
     * 
     * @param buffer
     * @param offset
     * @param len
     */
    void readBytesInto(byte[] buffer, int offset, int len) {
        System.arraycopy(buf, readPos, buffer, offset, len);
        readPos += len;
    }

    /***************************************************************************
     * skip bytes in the buffer.
     * 
     * @param len
     *            the number of bytes to skip.
     * @return the offset before skipping
     */
    public int reserve(int len) {
        // Advances past len bytes and returns where they start, so the caller can use them in
        // place.
        int offset = readPos;
        readPos += len;
        return offset;
    }

    /***************************************************************************
     * read count of bytes defined by count field in packet.
     * 
     * @return the read data.
     */
    public byte[] readLengthPrefixed() {
        // The length comes from the data itself. A negative value throws
        // NegativeArraySizeException, and one past the array end throws on copy.
        int len = readInt();
        byte[] data = new byte[len];
        readBytesInto(data, 0, data.length);
        return data;
    }

    /***************************************************************************
     * skip count of bytes defined by count field.
     */
    public void skipLengthPrefixed() {
        int len = readInt();
        readPos += len;
    }

    /***************************************************************************
     * retrieve count of bytes defined by count field in packet.
     * 
     * @return the read bytes in a seperate buffer.
     */
    public byte[] readLengthPrefixedCopy() {
        int len = readInt();
        byte[] data = new byte[len];
        readBytesInto(data, 0, data.length);
        return data;
    }

    /***************************************************************************
     * reset the complete buffer.
     */
    public void reset() {
        // Only the positions are reset. Contents and capacity stay as they are.
        writePos = 0;
        readPos = 0;
    }

    /***************************************************************************
     * compact the buffer content.
     */
    public void compact() {
        // Moves the unread bytes to the front. With readPos 10 and writePos 30, 20 bytes move,
        // writePos becomes 20 and readPos becomes 0. arraycopy copes with the overlap.
        if (readPos == 0) {
            return;
        }

        System.arraycopy(buf, readPos, buf, 0, writePos - readPos);
        writePos -= readPos;
        readPos = 0;
    }

    /***************************************************************************
     * rewind read position to start position.
     */
    void rewindRead() {
        readPos = 0;
    }

    /***************************************************************************
     * get single byte.
     * 
     * @return byte value
     */
    byte byteAtIndex5() {
        // A fixed index, independent of readPos.
        return buf[5];
    }

	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			// The checked exception is turned into an Error so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Reads a length, skips that many bytes, and reports their offset in offs[0] and count in
	 * lens[0]. The returned array is valid only until grow() or compact().
	 */
	byte[] getRawBuffer(int[] offs, int[] lens) {
		int len = readInt();
		
		offs[0] = reserve(len);
		lens[0] = len;
		
		return this.buf;
	}
}
