/*
 * Wraps a byte array as an ASN.1 object. It can be built from an int, a BigNumber or raw octets,
 * turned back into a BigNumber, and encoded under tag 2. Two instances are equal when their bytes
 * match one for one.
 */
import java.io.IOException;

public class DerOctetString extends Asn1Object2 {
	byte[] octets;

	/**
	 * Null and existing instances are returned as they are, and tagged objects are unwrapped
	 * recursively. Any other type throws IllegalArgumentException.
	 */
	public static DerOctetString getInstance(Object obj) {
		if (obj == null || obj instanceof DerOctetString) {
			return (DerOctetString) obj;
		} else if (obj instanceof OctetStringValue) {
			return new DerOctetString(((OctetStringValue) obj).getOctets());
		} else if (obj instanceof Asn1TaggedObject) {
			return getInstance(((Asn1TaggedObject) obj).getWrapped());
		} else {
			throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
		}
	}

	public DerOctetString(int i) {
		octets = BigNumber.valueOf(i).toByteArray();
	}

	public DerOctetString(BigNumber a) {
		octets = a.toByteArray();
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through.
	 */
	public DerOctetString(byte[] octets) {
		this.octets = octets;
	}

	public BigNumber toPrimitive() {
		return new BigNumber(octets);
	}

	public BigNumber toDerPrimitive() {
		return new BigNumber(1, octets);
	}

	void encode(DerOutputStream out) throws IOException {
		out.writeTagged(2, octets);
	}

	/**
	 * XORs each byte shifted left by its index mod 4 bits; for example, {1, 1} gives 1 ^ 2 = 3.
	 */
	public int hashCode() {
		int value = 0;

		for (int i = 0; i != octets.length; i++) {
			value ^= (octets[i] & 0xff) << (i % 4);
		}

		return value;
	}

	boolean asn1Equals(Asn1Object o) {
		if (!(o instanceof DerOctetString)) {
			return false;
		}

		DerOctetString other = (DerOctetString) o;

		if (octets.length != other.octets.length) {
			return false;
		}

		for (int i = 0; i != octets.length; i++) {
			if (octets[i] != other.octets[i]) {
				return false;
			}
		}

		return true;
	}

	public String toString() {
		return toPrimitive().toString();
	}
}
