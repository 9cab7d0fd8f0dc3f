/**
 * Interface to be implemented by classes that shall receive data.
 */
public interface DataSink {

	/**
	 * Returns the current size of the output data.
	 * The size may change with each write operation.
	 * 
	 * @return the size of this output object
	 */
	public int size();

	/**
	 * Write new data to the underlying output.
	 * 
	 * @param data the bytes to write
	 */
	public void write(byte[] data);

	/**
	 * Write a range of data to the underlying output.
	 * 
	 * @param data the source bytes to write
	 * @param offset the start offset
	 * @param len number of bytes to write
	 */
	public void writeRange(byte[] data, int offset, int len);

	/**
	 * Write a single byte to the output.
	 * 
	 * @param data the byte to write in bits 0-7
	 */
	public void writeByte(int data);

	/**
	 * Write data to a specific position in the data block.
	 * 
	 * @param data the data to write
	 * @param offset the start offset to write to
	 */
	public void writeAt(byte[] data, int offset);

}
