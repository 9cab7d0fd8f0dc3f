/**
 * Holds a copy of a byte range together with another Callback.
 */
public class WrappedKey
    implements Callback
{
    private byte[]   bytes;
    private Callback wrapped;

    /**
     * Basic constructor.
     *
     * @param wrapped the wrapped parameters.
     * @param bytes the bytes to hold.
     */
    public WrappedKey(
        Callback wrapped,
        byte[]   bytes)
    {
    	// Copies the whole array; a null array throws here.
    	this(wrapped, bytes, 0, bytes.length);
    }
    
    /**
     * Constructor taking a part of the given bytes.
     *
     * @param wrapped the wrapped parameters.
     * @param bytes the array holding the bytes.
     * @param offset the index of the first byte to copy.
     * @param length the number of bytes to copy.
     */
    public WrappedKey(
        Callback wrapped,
        byte[]   bytes, 
        int offset, 
        int length)
    {
    	// The range is copied, so later changes to the caller's array do not show here. getBytes
    	// returns this internal array itself, not a copy.
    	this.bytes = new byte[length];
    	
        this.wrapped = wrapped;
        System.arraycopy(bytes, offset, this.bytes, 0, length);
    }

    /**
     * Return the held bytes.
     *
     * @return the bytes.
     */
    public byte[] getBytes()
    {
        return bytes;
    }

    /**
     * Return the wrapped parameters.
     *
     * @return the wrapped parameters.
     */
    public Callback getWrapped()
    {
        return wrapped;
    }
}
