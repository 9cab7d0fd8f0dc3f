import java.io.ByteArrayOutputStream;

/**
 * In-memory ByteSink; doFinal empties the buffer after copying.
 */
public class MemoryBuffer implements ByteSink {

	private ByteArrayOutputStream buffer= new ByteArrayOutputStream();

	public MemoryBuffer() {
		
	}
	
	public String getTypeName() {
		return "NULL";
	}
	
	public int getDigestSize() {
		return buffer.size();
	}

	public void writeByte(byte b) {
		buffer.write(b);
	}

	public void update(byte[] block, int offset, int count) {
		buffer.write(block, offset, count);
	}

	/**
	 * The target must have room for getDigestSize() bytes from offset; returns how many were copied.
	 */
	public int doFinal(byte[] target, int offset) {
		byte[] temp= buffer.toByteArray();
		
		System.arraycopy(temp, 0, target, offset, temp.length);
		
		reset();
		
		return temp.length;
	}

	public void reset() {
		buffer.reset();
	}
}
