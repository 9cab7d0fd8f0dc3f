/***************************************************************************
 * interface for packet encryption types.
 ******************************************************************************/
public interface Encryptor {
    /***************************************************************************
     * writes buffer to stream.
     * 
     * @param d
     *            the buffer to write.
     */
    void write(byte[] d);

    /***************************************************************************
     * write long number.
     * 
     * @param n
     *            the number to write.
     */
    void writeLong(long n);

    /***************************************************************************
     * write buffer parts.
     * 
     * @param d
     *            the data buffer.
     * @param off
     *            the start offset.
     * @param num
     *            the number of bytes.
     */
    void write(byte[] d, int off, int num);

    /***************************************************************************
     * flush all buffers.
     */
    void flush();

    /***************************************************************************
     * fill buffer with bytes.
     * 
     * @param buffer
     *            the target buffer.
     */
    void read(byte[] buffer);

    /***************************************************************************
     * get count of available bytes.
     * 
     * @return the number of available bytes.
     */
    int available();

    /** fill buffer with random bytes (same as read). */
    void fillRandom(byte[] buffer);

    /** mix key into the state and re-key at once. */
    void setKey(byte[] key);

    /** re-key from fresh state. */
    void reset();
}
