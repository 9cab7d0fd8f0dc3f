/*
 * Abstract ASN.1 octet-string base that keeps raw bytes, derives hashCode and equality from their
 * contents, prints them as hex and leaves DER encoding to subclasses. getInstance normalizes
 * input: it returns instances and null unchanged, unwraps tagged objects recursively, and copies a
 * sequence's elements into a new SequenceValue. Any other type throws IllegalArgumentException.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class OctetStringValue extends Asn1Object2
		implements Asn1Octets {
	
	public static OctetStringValue getInstance(Object obj) {
		if(obj == null || obj instanceof OctetStringValue) {
			return (OctetStringValue)obj;
		}else if(obj instanceof Asn1TaggedObject) {
			return getInstance((Object)((Asn1TaggedObject)obj).getObject());
		}else if(obj instanceof Asn1Sequence) {
			Vector sq = new Vector();
			Enumeration e = ((Asn1Sequence)obj).getObjects();
			while(e.hasMoreElements()) {
				sq.addElement(e.nextElement());
			}
			return new SequenceValue(sq);
		}
		
		throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
	}
	
	byte[] octets;

	public OctetStringValue(byte[] octets) {
		this.octets = octets;
	}

	public byte[] getOctets() {
		return octets;
	}

	public int hashCode() {
		byte[] bytes = getOctets();
		int value = 0;
		for (int i = 0; i != bytes.length; i++) {
			// Each byte is shifted left by 0 to 3 bits (i % 4) and XORed in; for example, {0x01,
			// 0x01} gives 1 ^ 2 = 3. Equal arrays always hash alike, which keeps hashCode
			// consistent with asn1Equals.
			value ^= (bytes[i] & 0xff) << (i % 4);
		}
		return value;
	}

	boolean asn1Equals(Asn1Object obj) {
		if (!(obj instanceof OctetStringValue)) {
			return false;
		}
		// Reads the other object's field directly and compares lengths first, then byte by byte.
		byte[] otherOctets = ((OctetStringValue) obj).octets;
		byte[] octets = this.octets;
		if (otherOctets.length != octets.length) {
			return false;
		} else {
			for (int i = 0; i != otherOctets.length; i++) {
				if (otherOctets[i] != octets[i]) {
					return false;
				}
			}
			return true;
		}
	}

	abstract void encode(DerOutputStream out) throws IOException;

	public String toString() {
		// Prints "#" followed by the hex encoding of the bytes.
		return "#" + new String(Hex.encode(octets));
	}
}
