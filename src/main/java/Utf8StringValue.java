/*
 * ASN.1 UTF8String value: it decodes the bytes to a String on construction. That string drives the
 * label, toString, hashCode and equality. encode writes it back as UTF-8 under universal tag 12,
 * the UTF8String tag.
 */
import java.io.IOException;

public class Utf8StringValue extends Asn1Object2 implements Labeled {
	String value;

	// small constructor
	Utf8StringValue(byte[] bytes) {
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

	boolean asn1Equals(Asn1Object obj) {
		if (!(obj instanceof Utf8StringValue)) {
			return false;
		} else {
			Utf8StringValue other = (Utf8StringValue) obj;
			return getLabel().equals(other.getLabel());
		}
	}

	void encode(DerOutputStream out) throws IOException {
		out.writeEncoded(12, ByteUtil.toUtf8(value));
	}
}
