import java.io.IOException;

public class Utf8StringValue extends Asn1Object2 implements Labeled {
	String value;

	// small constructor
	Utf8StringValue(byte[] bytes) {
		// Decoded once; equality and hash use the decoded text.
		value = ByteUtil.fromUtf8(bytes);
	}

	public String getLabel() {
		return value;
	}

	public String toString() {
		return value;
	}
	
	public int hashCode() {
		return getLabel().hashCode();
	}

	// boolean
	// (asn1object)
	boolean asn1Equals(Asn1Object arg0) {
		if (!(arg0 instanceof Utf8StringValue)) {
			return false;
		} else {
			Utf8StringValue other = (Utf8StringValue) arg0;
			return getLabel().equals(other.getLabel());
		}
	}

	// void
	// (deroutputstream)
	void encode(DerOutputStream arg0) throws IOException {
		// Written with tag 12 as UTF-8 bytes.
		arg0.writeEncoded(12, ByteUtil.toUtf8(value));
	}
}
