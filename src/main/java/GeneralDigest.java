/**
 * base implementation of MD4 family style digest.
 * <br></br>
 * This class is for use with original 32 bit oriented algorithms.
 */
public abstract class GeneralDigest
implements Countable
{
    private byte[]  buffer;
    private int     bufferOffset;
    private long    byteCount;

    protected GeneralDigest()
    {
        // A four byte buffer: input is collected one 32 bit word at a time and handed to
        // processBlock when full.
        buffer = new byte[4];
        bufferOffset = 0;
    }
    
    protected GeneralDigest(GeneralDigest original)
    {
        buffer = new byte[original.buffer.length];
        System.arraycopy(original.buffer, 0, buffer, 0, original.buffer.length);
        bufferOffset = original.bufferOffset;
        // Copying the partial word and the count lets the copy continue the digest independently
        // from the same point.
        byteCount = original.byteCount;
    }
    
    /**
     * update the message digest with a single byte.
     *
     * @param in the input byte to be entered.
     */
    public void update(
        byte    in)
    {
        buffer[bufferOffset++] = in;

        if(bufferOffset == buffer.length)
        {
            processBlock(buffer, 0);
            bufferOffset = 0;
        }

        // Counts every byte so finish can compute the message length in bits.
        byteCount++;
    }

    /**
     * update the message digest with a block of bytes.
     *
     * @param in the byte array containing the data.
     * @param inOff the offset into the byte array where the data starts.
     * @param len the length of the data.
     */
    public void update(
        byte[]  in,
        int     inOff,
        int     len)
    {
        //
        // fill the current word
        //
        while ((bufferOffset != 0) && (len > 0))
        {
            update(in[inOff]);

            inOff++;
            len--;
        }

        //
        // process whole words.
        //
        while (len > buffer.length)
        {
            // The loop test is > rather than >=, so the last whole word always goes through
            // update(byte). Whole words passed here skip update(byte), so byteCount is raised
            // directly below.
            processBlock(in, inOff);

            inOff += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }

        //
        // load in the remainder.
        //
        while (len > 0)
        {
            update(in[inOff]);

            inOff++;
            len--;
        }
    }

    public void finish()
    {
        // Taken before padding, because pad bytes also pass through update and raise byteCount.
        // Example: 3 input bytes give 24.
        long    bitLength = (byteCount << 3);

        //
        // add the pad bytes.
        //
        update((byte)128);

        // Pads with 0x80 and then zeros up to the word boundary. After 3 input bytes, the 0x80
        // fills the word exactly and no zero bytes are added.
        while (bufferOffset != 0)
        {
            update((byte)0);
        }

        processLength(bitLength);

        processBlock();
    }

    public void reset()
    {
        byteCount = 0;
        bufferOffset = 0;
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = 0;
    }
    
    /**
     * return the size of the block length for this algorithm. Used for
     * mac functions.
     *
     * @return the block size
     */
    public int getCount()
    {
        // 4 * 16 = 64 bytes.
        return ( buffer.length * 16 );
    }
    
    protected abstract void processBlock(byte[] in, int inOff);
    
    protected abstract void processLength(long length);

    protected abstract void processBlock();
}
