import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The label is the hex of the complete BER encoding, not just the content bytes. Equality and
 * hashing are built on it, so every label costs a full encode.
 */
public class BitString extends Asn1Object2 implements Labeled {
	private byte[] data;

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };

	public BitString(byte[] d) {
		data = d;
	}

	/**********************************************************************************************
	 * @return "#" followed by the hex digits of the encoded form.
	 */
	public String getLabel() {
		StringBuffer s = new StringBuffer("#");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		BerOutputStream boo = new BerOutputStream(o);

		try {
			boo.writeObject(this);
		} catch (IOException e) {
			// Encoding goes to an in-memory stream, so the checked IOException is rethrown
			// unchecked and the label can be used from toString().
			throw new RuntimeException("internal error encoding BitString");
		}

		byte[] data = o.toByteArray();

		for (int i = 0; i != data.length; i++) {
			// A byte widens to a sign-extended int, so the shift is masked to one nibble:
			// (byte)0xA5 appends 'A' and then '5'.
			s.append(HEX_DIGITS[(data[i] >>> 4) & 0xf]);
			s.append(HEX_DIGITS[data[i] & 0xf]);
		}

		return s.toString();
	}

	public String toString() {
		return getLabel();
	}

	public byte[] getBytes() {
		return data;
	}

	/*****************************************************************************************
	 * Encode this object into the given <CODE>DerOutputStream</CODE>.
	 * 
	 * @exception IOException
	 *                if an output stream exception occurs.
	 */
	void encode(DerOutputStream out) throws IOException {
		out.writeEncoded(28, getBytes());
	}

	/*****************************************************************************************
	 * @param object
	 * @return true if and only if the passed argument represents the same ASN1
	 *         object.
	 * @see Asn1Object#isEqualTo(Asn1Object)
	 */
	boolean asn1Equals(Asn1Object object) {
		if (!(object instanceof BitString))
			return false;

		// Two BitStrings are equal exactly when their encodings match, which keeps this consistent
		// with hashCode() below.
		return getLabel().equals(((BitString) object).getLabel());
	}

	/*****************************************************************************************
	 * @return hash code.
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return getLabel().hashCode();
	}
}
