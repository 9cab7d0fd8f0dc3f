import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class OctetStringValue extends Asn1Object2
		implements Asn1Octets {
	
	public static OctetStringValue getInstance(Object arg0) {
		// Null passes through as null. Wrappers are unwrapped recursively; any other type throws.
		if(arg0 == null || arg0 instanceof OctetStringValue) {
			return (OctetStringValue)arg0;
		}else if(arg0 instanceof Asn1TaggedObject) {
			return getInstance((Object)((Asn1TaggedObject)arg0).getObject());
		}else if(arg0 instanceof Asn1Sequence) {
			// A sequence source is copied into a SequenceValue, which callers receive as an
			// OctetStringValue.
			Vector sq = new Vector();
			Enumeration e = ((Asn1Sequence)arg0).getObjects();
			while(e.hasMoreElements()) {
				sq.addElement(e.nextElement());
			}
			return new SequenceValue(sq);
		}
		
		throw new IllegalArgumentException("illegal object in getInstance: " + arg0.getClass().getName());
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
			// Each byte is shifted by 0 to 3 bits by position before XOR, so equal arrays hash
			// equally.
			value ^= (bytes[i] & 0xff) << (i % 4);
		}
		return value;
	}

	// boolean
	// (asn1object)
	boolean asn1Equals(Asn1Object arg0) {
		if (!(arg0 instanceof OctetStringValue)) {
			return false;
		}
		byte[] otherOctets = ((OctetStringValue) arg0).octets;
		byte[] octets = this.octets;
		// Byte-by-byte comparison; the lengths must match first.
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

	abstract void encode(DerOutputStream arg0) throws IOException;

	public String toString() {
		return "#" + new String(Hex.encode(octets));
	}
}
